/*
 * Closes the activity held by RAuthorizeAdapter on click, then overrides the transition: no enter
 * animation, and slide_right_out as the exit animation.
 */
package com.fenvavio.keyone.ui;

import android.view.View;

import com.fenvavio.keyone.R;

class AuthorizeCloseListener implements View.OnClickListener {
    final RAuthorizeAdapter adapter;

    AuthorizeCloseListener(RAuthorizeAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        adapter.getActivity().finish();
        adapter.getActivity().overridePendingTransition(
                0, R.anim.slide_right_out);
    }
}

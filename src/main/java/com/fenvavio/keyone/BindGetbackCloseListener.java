/*
 * Click handler that closes the bind/getback activity by finishing it, without setting a result.
 */
package com.fenvavio.keyone;

import android.view.View;

class BindGetbackCloseListener implements View.OnClickListener {

    final BindGetbackActivity activity;

    BindGetbackCloseListener(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

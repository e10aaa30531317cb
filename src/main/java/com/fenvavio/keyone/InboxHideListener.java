/*
 * Click handler that hides the inbox activity's mask layer by setting it to GONE, so it also takes
 * no layout space.
 */
package com.fenvavio.keyone;

import android.view.View;

class InboxHideListener implements View.OnClickListener {

    final InboxActivity activity;

    InboxHideListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.maskLayer.setVisibility(View.GONE);
    }
}

/*
 * Click handler that finishes the registration-record viewer without setting any result.
 */
package com.fenvavio.keyone;

import android.view.View;

class RegInfoViewerCloseListener implements View.OnClickListener {

    final RegInfoViewerActivity activity;

    RegInfoViewerCloseListener(RegInfoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

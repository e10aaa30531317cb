/*
 * Cancels the update download. It closes the progress dialog, then calls cancel(true), which
 * allows the task to be interrupted if it is already running.
 */
package com.fenvavio.keyone;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {

    final UpdateActivity activity;

    UpdateCancelListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.progressDialog.dismiss();
        activity.downloadTask.cancel(true);
    }
}

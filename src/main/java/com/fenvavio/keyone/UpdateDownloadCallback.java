/*
 * On confirming the update prompt, prepares the download dialog, creates a new DownloadTask and
 * runs it with upgradeUrl. Cancelling the prompt does nothing.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.ui.ConfirmDialog;

class UpdateDownloadCallback implements ConfirmDialog.OnConfirmListener {

    final UpdateActivity activity;

    UpdateDownloadCallback(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.initDownloadDialog();
        activity.downloadTask = activity.new DownloadTask();
        activity.downloadTask.execute(activity.upgradeUrl);
    }

    @Override
    public void onCancel() {
    }
}

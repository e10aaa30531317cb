/*
 * Reports the outcome of deleting a registration record on the list activity. The delete dialog is
 * dismissed first; success then shows reg_info_delete_success and failure shows the network-error
 * text, both as short toasts.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class RegInfoListDeleteResultTask implements Runnable {

    final RegInfoListActivity.RegInfoListHandler owner;
    private final boolean deleteSucceeded;

    RegInfoListDeleteResultTask(RegInfoListActivity.RegInfoListHandler owner, boolean success) {
        this.owner = owner;
        this.deleteSucceeded = success;
    }

    @Override
    public void run() {
        owner.activity.deleteDialog.dismiss();
        if (deleteSucceeded) {
            Toast.makeText(owner.activity, R.string.reg_info_delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.activity, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }
}

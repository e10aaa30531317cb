/*
 * Posted to the UI thread by DeleteWorker with the server's answer. It always dismisses the
 * loading dialog, then either removes the row at the given index or shows a long network-error
 * toast.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class DeleteResultRunnable implements Runnable {

    final DeleteWorker owner;
    private final boolean success;
    private final int index;

    DeleteResultRunnable(DeleteWorker owner, boolean success, int index) {
        this.owner = owner;
        this.success = success;
        this.index = index;
    }

    public void run() {
        // owner.owner.owner.owner walks from DeleteWorker through DeleteConfirmListener and
        // DeleteListener back to MailAccountFragment.
        owner.owner.owner.owner.loadingDialog.dismiss();
        if (success) {
            owner.owner.owner.owner.accountAdapter.removeAccount(index);
        } else {
            Toast.makeText(owner.owner.owner.owner.getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
        }
    }

}

/*
 * Runnable that shows the reader activity's long share-cancelled toast; it must run on the UI
 * thread.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class ShareCancelToast implements Runnable {

    final MailReaderActivity activity;

    ShareCancelToast(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(activity, activity.getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
    }

}

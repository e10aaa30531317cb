/*
 * Runnable that shows the reader activity's long share-success toast; it must run on the UI
 * thread.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class ShareSuccessToast implements Runnable {

    final MailReaderActivity activity;

    ShareSuccessToast(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(activity, activity.getString(R.string.share_success), Toast.LENGTH_LONG).show();
    }

}

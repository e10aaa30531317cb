/*
 * Runnable that shows the reader activity's long share-failed toast; it must run on the UI thread.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class ShareFailToast implements Runnable {

    final MailReaderActivity activity;

    ShareFailToast(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(activity, activity.getString(R.string.share_fail), Toast.LENGTH_LONG).show();
    }

}

/*
 * Moves the reader to the next mail id when one exists. It shows the loading dialog, advances
 * currentMailIndex, cancels the running loader and starts a fresh MailLoaderTask.
 */
package com.fenvavio.keyone;

import android.view.View;

class NextMailListener implements View.OnClickListener {

    final MailReaderActivity activity;

    NextMailListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // For example, with 5 ids, indices 0 to 3 advance, while a click at index 4 does nothing.
        if (activity.currentMailIndex < activity.mailIds.length - 1) {
            activity.loadingDialog.setMessage(activity.loadingText);
            activity.loadingDialog.show();
            activity.currentMailIndex++;
            activity.loaderTask.cancel();
            activity.loaderTask = activity.new MailLoaderTask();
            activity.loaderTask.start();
        }
    }

}

/*
 * Moves the reader to the previous mail id when one exists. It shows the loading dialog, decreases
 * currentMailIndex, cancels the running loader and starts a fresh MailLoaderTask.
 */
package com.fenvavio.keyone;

import android.view.View;

class PreviousMailListener implements View.OnClickListener {

    final MailReaderActivity activity;

    PreviousMailListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // At index 0 the click does nothing, so the index never goes negative.
        if (activity.currentMailIndex > 0) {
            activity.loadingDialog.setMessage(activity.loadingText);
            activity.loadingDialog.show();
            activity.currentMailIndex--;
            activity.loaderTask.cancel();
            activity.loaderTask = activity.new MailLoaderTask();
            activity.loaderTask.start();
        }
    }

}

/*
 * Closes the mail reader by finishing MailReaderActivity when the close view is clicked.
 */
package com.fenvavio.keyone;

import android.view.View;

class ReaderCloseListener implements View.OnClickListener {

    final MailReaderActivity activity;

    ReaderCloseListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }

}

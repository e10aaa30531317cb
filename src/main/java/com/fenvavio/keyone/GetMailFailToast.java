/*
 * Runnable that shows the short get-mail-fail toast on the MailReaderActivity reached through the
 * given MailLoaderTask's outer field.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class GetMailFailToast implements Runnable {

    final MailReaderActivity.MailLoaderTask owner;

    GetMailFailToast(MailReaderActivity.MailLoaderTask owner) {
        this.owner = owner;
    }

    public void run() {
        Toast.makeText(owner.outer, R.string.mail_reader_get_mail_fail, Toast.LENGTH_SHORT).show();
    }

}

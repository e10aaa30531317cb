/*
 * Runnable that applies a mail count from InboxActivity.MailCountLoader to the inbox. A positive
 * value becomes totalCount and sets load-more, -1 and -2 show error toasts, and 0 or any other
 * value changes nothing.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class MailCountUpdater implements Runnable {

    final InboxActivity.MailCountLoader outer;
    private final int value;

    MailCountUpdater(InboxActivity.MailCountLoader outer, int value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public void run() {
        if (value > 0) {
            outer.owner.totalCount = value;
            // Load more is enabled only above 15: a count of 16 enables it, while 15 disables it.
            if (outer.owner.totalCount > 15) {
                outer.owner.mailList.setLoadMoreEnabled(true);
            } else {
                outer.owner.mailList.setLoadMoreEnabled(false);
            }
        } else if (value == -1) {
            Toast.makeText(outer.owner, R.string.net_error, Toast.LENGTH_LONG).show();
        } else if (value == -2) {
            Toast.makeText(outer.owner, R.string.auth_error, Toast.LENGTH_LONG).show();
        }
    }
}

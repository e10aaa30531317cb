/*
 * Applies a loader's chosen view state to the reader: the collect button's visibility and the
 * previous and next icons, given as drawable ids. It touches views, so it must run on the UI
 * thread.
 */
package com.fenvavio.keyone;

import android.widget.ImageView;

class ReaderViewUpdate implements Runnable {

    final MailReaderActivity.MailLoaderTask owner;
    private final int visibility;
    private final int previousIcon;
    private final int nextIcon;

    ReaderViewUpdate(MailReaderActivity.MailLoaderTask owner, int visibility, int previousIcon, int nextIcon) {
        this.owner = owner;
        this.visibility = visibility;
        this.previousIcon = previousIcon;
        this.nextIcon = nextIcon;
    }

    public void run() {
        owner.outer.collectButton.setVisibility(visibility);
        ((ImageView)owner.outer.previousButton).setImageResource(previousIcon);
        ((ImageView)owner.outer.nextButton).setImageResource(nextIcon);
    }

}

/*
 * Closes the inbox screen when the bound view is clicked, by finishing the activity it was built
 * with.
 */
package com.fenvavio.keyone;

import android.view.View;

class InboxBackListener implements View.OnClickListener {

    final InboxActivity activity;

    InboxBackListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * Click handler that closes the suggestion activity by finishing it, without submitting anything.
 */
package com.fenvavio.keyone;

import android.view.View;

class SuggestCloseListener implements View.OnClickListener {

    final SuggestActivity activity;

    SuggestCloseListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * Click handler that closes the update activity by finishing it; unlike UpdateCancelListener, it
 * leaves downloadTask alone.
 */
package com.fenvavio.keyone;

import android.view.View;

class UpdateCloseListener implements View.OnClickListener {

    final UpdateActivity activity;

    UpdateCloseListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * OK handler for the suggestion-success message. It reaches the activity through the result
 * runnable's submit task and finishes it.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.ui.MessageDialog;

class SuggestDoneCallback implements MessageDialog.OnOkListener {

    final SuggestResultRunnable owner;

    SuggestDoneCallback(SuggestResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onOk() {
        owner.owner.activity.finish();
    }
}

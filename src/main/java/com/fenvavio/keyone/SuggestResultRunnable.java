/*
 * Shows the outcome of a suggestion submission on the activity. It closes the loading dialog, then
 * fills and shows the message dialog with either the success text or the network-error text.
 */
package com.fenvavio.keyone;

class SuggestResultRunnable implements Runnable {

    final SuggestActivity.SuggestSubmitTask owner;
    private final boolean success;

    SuggestResultRunnable(SuggestActivity.SuggestSubmitTask owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void run() {
        owner.activity.loadingDialog.dismiss();
        if (success) {
            owner.activity.messageDialog.setContentText(owner.activity.getString(R.string.suggest_success));
            owner.activity.messageDialog.show();
            // Only success attaches SuggestDoneCallback, so confirming the message closes the
            // screen; after an error the screen stays open.
            owner.activity.messageDialog.setOkListener(new SuggestDoneCallback(SuggestResultRunnable.this));
        } else {
            owner.activity.messageDialog.setContentText(owner.activity.getString(R.string.net_error));
            owner.activity.messageDialog.show();
        }
    }
}

/*
 * Fills and shows MainActivity's update dialog, reached through the UpdateCheckThread's outer
 * field. The title is the new-version hint, and the message wraps serverVersion between two
 * localized parts. The listener is an UpdateDialogCallback that carries the updated and upgradeUrl
 * values. It shows a dialog, so it must run on the UI thread.
 */
package com.fenvavio.keyone;

class UpdateDialogRunnable implements Runnable {

    final MainActivity.UpdateCheckThread owner;
    private final String updated;
    private final String upgradeUrl;

    UpdateDialogRunnable(MainActivity.UpdateCheckThread owner, String updated, String upgradeUrl) {
        this.owner = owner;
        this.updated = updated;
        this.upgradeUrl = upgradeUrl;
    }

    public void run() {
        owner.outer.updateDialog.setTitleText(owner.outer.getString(R.string.update_new_version_hint));
        String contentText = owner.outer.getString(R.string.update_new_version_message1) + owner.outer.serverVersion + owner.outer.getString(R.string.update_new_version_message2);
        owner.outer.updateDialog.setContentText(contentText);
        owner.outer.updateDialog.setListener(new UpdateDialogCallback(this, updated, upgradeUrl));
        owner.outer.updateDialog.show();
    }

}

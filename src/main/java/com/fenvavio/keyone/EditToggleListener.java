/*
 * Flips the fragment's edit mode on a click. Entering swaps the delete button for the done label.
 * Leaving swaps them back and re-checks the three-account limit. Both paths toggle the list's own
 * mode.
 */
package com.fenvavio.keyone;

import android.view.View;

class EditToggleListener implements View.OnClickListener {

    final MailAccountFragment owner;

    EditToggleListener(MailAccountFragment fragment) {
        owner = fragment;
    }

    public void onClick(View v) {
        owner.editMode = !owner.editMode;
        if (owner.editMode) {
            owner.deleteButton.setVisibility(View.GONE);
            owner.editDoneView.setVisibility(View.VISIBLE);
        } else {
            owner.editDoneView.setVisibility(View.GONE);
            owner.deleteButton.setVisibility(View.VISIBLE);
            owner.updateLimitState();
        }
        // The list's mode flips in step with editMode, and exitEditMode depends on that pairing.
        owner.accountAdapter.toggleEditMode();
    }

}

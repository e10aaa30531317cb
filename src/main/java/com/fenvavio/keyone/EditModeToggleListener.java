/*
 * Toggles the detail list between browse and select mode. Entering clears the previous selection;
 * leaving asks for delete confirmation when any mails are selected. Either way the activity's
 * edit-mode display is then updated to match the adapter.
 */
package com.fenvavio.keyone;

import android.view.View;

class EditModeToggleListener implements View.OnClickListener {
	final RegInfoDetailActivity activity;

	EditModeToggleListener(RegInfoDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!this.activity.adapter.isSelectMode()) {
			this.activity.selectedMails.clear();
			this.activity.adapter.toggleSelectMode();
		} else {
			if (this.activity.selectedMails.size() > 0) {
				this.activity.showDeleteConfirm();
			}
			this.activity.adapter.toggleSelectMode();
		}
		this.activity.updateEditMode(this.activity.adapter.isSelectMode());
	}
}

/*
 * Save handler for the edit activity: copies the form fields into the activity's fields and
 * rejects a blank domain or username with a toast. Otherwise it starts one of four background
 * tasks, chosen by prePage, behind the loading dialog.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.Toast;

class SaveEditClickListener implements View.OnClickListener {
	final RegInfoEditActivity owner;

	SaveEditClickListener(RegInfoEditActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		// Domain and username are trimmed before the blank check, so an entry made only of spaces
		// counts as blank.
		owner.domain = owner.domainEdit.getText().toString().trim();
		owner.username = owner.usernameEdit.getText().toString().trim();
		if (owner.domain.length() == 0 || owner.username.length() == 0) {
			Toast.makeText(owner, R.string.reg_info_edit_blank_value_tips,
					Toast.LENGTH_SHORT).show();
		} else {
			owner.userGroup = owner.userGroupEdit.getText().toString();
			owner.phoneNum = owner.phoneNumEdit.getText().toString();
			owner.password = owner.passwordEdit.getText().toString();
			owner.remarks = owner.remarksEdit.getText().toString();
			// Empty optional fields become a single space, so later code gets a non-empty string;
			// fields holding only spaces are not trimmed and pass through unchanged.
			if (owner.userGroup.length() == 0) {
				owner.userGroup = " ";
			}
			if (owner.phoneNum.length() == 0) {
				owner.phoneNum = " ";
			}
			if (owner.password.length() == 0) {
				owner.password = " ";
			}
			if (owner.remarks.length() == 0) {
				owner.remarks = " ";
			}
			// prePage picks the task: 0 adds a forward, 1 updates a forward, 2 adds an account and
			// 3 updates one. Any other value leaves the fields set but starts nothing and shows no
			// dialog.
			switch (owner.prePage) {
				case 0:
					owner.loadingDialog
							.setMessage(owner
									.getString(R.string.reg_info_edit_creating));
					owner.loadingDialog.show();
					owner.new AddForwardTask().start();
					break;
				case 1:
					owner.loadingDialog
							.setMessage(owner
									.getString(R.string.reg_info_edit_updating));
					owner.loadingDialog.show();
					owner.new UpdateForwardTask().start();
					break;
				case 2:
					owner.loadingDialog
							.setMessage(owner
									.getString(R.string.reg_info_edit_creating));
					owner.loadingDialog.show();
					owner.new AddAccountTask().start();
					break;
				case 3:
					owner.loadingDialog
							.setMessage(owner
									.getString(R.string.reg_info_edit_updating));
					owner.loadingDialog.show();
					owner.new UpdateAccountTask().start();
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Select-all toggle for the detail list: with nothing selected it adds every adapter item to
 * selectedMails, and with any selection it clears it. The adapter is then told to redraw.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.model.MailSummary;

class SelectAllClickListener implements View.OnClickListener {
	final RegInfoDetailActivity owner;

	SelectAllClickListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		if (owner.selectedMails.isEmpty()) {
			for (int i = 0; i < owner.adapter.getCount(); i++) {
				owner.selectedMails.add((MailSummary) owner.adapter
						.getItem(i));
			}
		} else {
			owner.selectedMails.clear();
		}
		owner.adapter.notifyDataSetChanged();
	}
}

/*
 * Handles taps on the detail activity's mail list. In browse mode it marks an unread mail read in
 * the adapter, notifies RefreshNotifier and the mail store, then opens MailReaderActivity with all
 * mail ids and the tapped index. In select mode it toggles the mail in selectedMails and swaps its
 * check icon.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.model.MailSummary;

class RegInfoMailItemClickListener implements AdapterView.OnItemClickListener {
	final RegInfoDetailActivity owner;

	RegInfoMailItemClickListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!owner.adapter.isSelectMode()) {
			// List positions run one ahead of mails indices; for example, position 3 maps to
			// mails.get(2).
			int i = position - 1;
			if (!owner.mails.get(i).isRead()) {
				owner.adapter.markRead(i);
				RefreshNotifier.notifyStateChanged();
				owner.mailStore.markFavoriteRead(owner.mails.get(i).getId());
			}
			Intent intent = new Intent(owner, MailReaderActivity.class);
			// Ids are copied in list order, so currentMailIndex i points at the tapped mail's id.
			String mailIds[] = new String[owner.mails.size()];
			for (int j = 0; j < mailIds.length; j++) {
				mailIds[j] = owner.mails.get(j).getId();
			}
			intent.putExtra("fromActivity", "RegInfoDetailActivity");
			intent.putExtra("mailIds", mailIds);
			intent.putExtra("currentMailIndex", i);
			intent.putExtra("currentAccountEmail", owner.emailAddress);
			owner.startActivityForResult(intent, 1);
		} else {
			MailSummary mail = (MailSummary) owner.adapter
					.getItem(position - 1);
			// Tapping a selected mail again removes it. The icon is set directly on the row view
			// rather than by refreshing the adapter.
			if (!owner.selectedMails.contains(mail)) {
				owner.selectedMails.add(mail);
				((ImageView) view
						.findViewById(R.id.reg_info_detail_list_item_select))
						.setImageDrawable(owner
								.getResources()
								.getDrawable(
										R.drawable.reg_info_list_from_mail_edit_chose));
			} else {
				owner.selectedMails.remove(mail);
				((ImageView) view
						.findViewById(R.id.reg_info_detail_list_item_select))
						.setImageDrawable(owner
								.getResources()
								.getDrawable(
										R.drawable.reg_info_list_from_mail_edit_unchose));
			}
		}
	}
}

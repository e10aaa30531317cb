/*
 * Handles a tap on an inbox row. A favorite mail whose sender has a register id for the selected
 * account opens the registration detail screen. Any other mail is marked read if needed, and then
 * the reader opens with the ids of all loaded mails and the tapped index, so the reader can page
 * between them.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Mail;

class MailItemClickListener implements AdapterView.OnItemClickListener {

    final InboxActivity activity;

    MailItemClickListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // List positions run one ahead of adapter items, so a tap at position 3 reads adapter item
        // 2.
        int index = position - 1;
        Mail clickedMail = (Mail) activity.adapter.getItem(index);
        String accountId = ServerApi.getInstance().getSelectedAccount().getId();
        String regInfoId = activity.mailManager.findRegisterId(accountId, clickedMail.getFromAddress());
        // Both conditions must hold. A favorite mail from a sender with no register id, or a
        // registered sender's mail that is not a favorite, falls through to the reader.
        if (regInfoId != null && clickedMail.isFavorite()) {
            Intent intent = new Intent(activity, RegInfoDetailActivity.class);
            intent.putExtra("RegisterId", regInfoId);
            intent.putExtra("emailAddress", ServerApi.getInstance().getSelectedAccount().getEmailAddress());
            intent.putExtra("domain", clickedMail.getFrom());
            intent.putExtra("mailFromAddress", clickedMail.getFromAddress());
            activity.startActivity(intent);
            return;
        }
        // Read marking happens only on the reader path: the adapter row, the stored state, then a
        // refresh notice to other screens.
        if (!clickedMail.isRead()) {
            activity.adapter.markRead(index);
            activity.mailManager.markFavoriteRead(clickedMail.getId());
            RefreshNotifier.notifyStateChanged();
        }

        Intent intent = new Intent(activity, MailReaderActivity.class);
        // Ids are gathered in adapter order, so currentMailIndex points at the tapped mail inside
        // mailIds.
        int count = activity.adapter.getCount();
        String[] mailIds = new String[count];
        for (int i=0; i<count; i++) {
            mailIds[i] = ((Mail) activity.adapter.getItem(i)).getId();
        }
        intent.putExtra("mailIds", mailIds);
        intent.putExtra("currentMailIndex", index);
        activity.startActivity(intent);
    }
}

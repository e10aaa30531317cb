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
        int index = position - 1;
        Mail clickedMail = activity.mails.get(index);
        String accountId = ServerApi.getInstance().getSelectedAccount().getId();
        String regInfoId = activity.mailManager.findRegisterId(accountId, clickedMail.getFromAddress());
        if (regInfoId != null && clickedMail.isFavorite()) {
            Intent intent = new Intent(activity, RegInfoDetailActivity.class);
            intent.putExtra("RegisterId", regInfoId);
            intent.putExtra("emailAddress", ServerApi.getInstance().getSelectedAccount().getEmailAddress());
            intent.putExtra("domain", clickedMail.getFrom());
            intent.putExtra("mailFromAddress", clickedMail.getFromAddress());
            activity.startActivity(intent);
            return;
        }
        if (!activity.mails.get(index).isRead()) {
            activity.adapter.markRead(index);
            activity.mailManager.markFavoriteRead(activity.mails.get(index).getId());
            RefreshNotifier.notifyStateChanged();
        }

        Intent intent = new Intent(activity, MailReaderActivity.class);
        int count = activity.mails.size();
        String[] mailIds = new String[count];
        for (int i=0; i<count; i++) {
            mailIds[i] = activity.mails.get(i).getId();
        }
        intent.putExtra("mailIds", mailIds);
        intent.putExtra("currentMailIndex", index);
        activity.startActivity(intent);
    }
}

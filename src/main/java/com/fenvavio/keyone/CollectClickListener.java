package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

import com.fenvavio.keyone.accounts.ServerApi;

import org.json.JSONException;

class CollectClickListener implements View.OnClickListener {

    final MailReaderActivity activity;

    CollectClickListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens RegInfoEditActivity for the selected account. If From or FromMailAddress is missing,
     * the literal "error" is sent instead and the collect still proceeds. The activity handles the
     * result under request code 1.
     */
    public void onClick(View v) {
        String userGroup = ServerApi.getInstance().getSelectedAccount().getEmailAddress();
        Intent intent = new Intent(activity, RegInfoEditActivity.class);
        intent.putExtra("prePage", 0);
        try {
            intent.putExtra("domain", activity.mailJson.getString("From"));
        } catch (JSONException e) {
            e.printStackTrace();
            intent.putExtra("domain", "error");
        }
        try {
            intent.putExtra("fromEmailAddress", activity.mailJson.getString("FromMailAddress"));
        } catch (JSONException e) {
            e.printStackTrace();
            intent.putExtra("fromEmailAddress", "error");
        }
        intent.putExtra("userGroup", userGroup);
        activity.startActivityForResult(intent, 1);
    }

}

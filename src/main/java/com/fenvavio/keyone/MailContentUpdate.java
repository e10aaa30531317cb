package com.fenvavio.keyone;

import org.json.JSONException;

import com.fenvavio.keyone.accounts.ServerApi;

class MailContentUpdate implements Runnable {

    final MailReaderActivity.MailLoaderTask owner;
    private final String url;

    MailContentUpdate(MailReaderActivity.MailLoaderTask owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Loads the body URL first. A missing Subject, From, FromMailAddress or Date field stops at
     * that point, so later fields are skipped; the dialog is dismissed either way. The sender is
     * shown as "name < address >".
     */
    public void run() {
        owner.outer.webView.loadUrl(url);
        try {
            owner.outer.subjectView.setText(owner.outer.mailJson.getString("Subject"));
            owner.outer.fromView.setText(owner.outer.mailJson.getString("From") + " < " + owner.outer.mailJson.getString("FromMailAddress") + " >");
            owner.outer.dateView.setText(ServerApi.formatTime(owner.outer.mailJson.getLong("Date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            owner.outer.loadingDialog.dismiss();
        }
    }

}

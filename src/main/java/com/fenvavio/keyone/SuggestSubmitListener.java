/*
 * Validates and submits a suggestion. The trimmed content and contact are stored on the activity,
 * and content shorter than ten characters only shows the suggest_tips toast.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.Toast;

class SuggestSubmitListener implements View.OnClickListener {

    final SuggestActivity activity;

    SuggestSubmitListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.content = activity.contentEdit.getText().toString().trim();
        activity.contact = activity.contactEdit.getText().toString().trim();

        if (activity.content.length() < 10) {
            Toast.makeText(activity, activity.getString(R.string.suggest_tips), Toast.LENGTH_SHORT).show();
        } else {
            activity.loadingDialog.show();
            // The activity.new syntax is required because SuggestSubmitTask is an inner class
            // bound to this activity instance.
            activity.new SuggestSubmitTask().start();
        }
    }
}

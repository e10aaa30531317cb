/*
 * Handles the send-code button. The trimmed input must pass isValidEmail or isValidPhone;
 * otherwise the tips dialog reports the error and nothing is sent. A valid input disables the
 * button, shows progress and starts BindGetbackCaptchaRequest on a new thread.
 */
package com.fenvavio.keyone;

import android.view.View;

class BindGetbackSendCaptchaListener implements View.OnClickListener {

    final BindGetbackActivity activity;

    BindGetbackSendCaptchaListener(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String input = activity.mailEdit.getText().toString().trim();
        if (activity.isValidEmail(input) || activity.isValidPhone(input)) {
            v.setEnabled(false);
            activity.progressDialog.setMessage(activity.getString(R.string.bind_getback_sending_captcha));
            activity.progressDialog.show();
            // boundPhone is stored now because both success callbacks later return it in their
            // result intent.
            activity.boundPhone = input;

            new Thread(new BindGetbackCaptchaRequest(this, input, v)).start();
        } else {
            activity.tipsDialog.setContentText(activity.getString(R.string.bind_getback_phone_num_error));
            activity.tipsDialog.show();
        }
    }
}

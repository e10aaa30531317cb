/*
 * Requests a verification code and posts the outcome to the activity's handler. In BIND mode the
 * server API must be in the VALIDATION state; otherwise a rejection tip is posted and no request
 * is made. Any mode other than BIND calls requestCode directly.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.accounts.ServerApi;

class BindGetbackCaptchaRequest implements Runnable {

    final BindGetbackSendCaptchaListener parent;
    private final String phone;
    private final View button;

    BindGetbackCaptchaRequest(BindGetbackSendCaptchaListener parent, String phone, View button) {
        this.parent = parent;
        this.phone = phone;
        this.button = button;
    }

    @Override
    public void run() {
        ServerApi.ResultCode result;
        if (parent.activity.mode == BindGetbackActivity.BindMode.BIND) {
            if (ServerApi.getInstance().getState() != ServerApi.ValidationState.VALIDATION) {
                parent.activity.handler.post(new BindRejectTipRunnable(this));
                return;
            } else {
                result = ServerApi.getInstance().requestBindCode(phone);
            }
        } else {
            result = ServerApi.getInstance().requestCode(phone);
        }
        // The button travels with the result so CaptchaSentRunnable can enable or disable it
        // according to the result code.
        parent.activity.handler.post(new CaptchaSentRunnable(this, result, button));
    }
}

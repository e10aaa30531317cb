/*
 * Applies a code-request result posted by BindGetbackCaptchaRequest, closing the progress dialog
 * in every case. Success shows a toast saying the code was sent, relabels checkButton for the
 * current mode, keeps the send button disabled and starts the countdown at 60. Any result code
 * other than the three handled below only closes the dialog.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.Toast;

import com.fenvavio.keyone.accounts.ServerApi;

class CaptchaSentRunnable implements Runnable {

    final BindGetbackCaptchaRequest request;
    private final ServerApi.ResultCode result;
    private final View button;

    CaptchaSentRunnable(BindGetbackCaptchaRequest request, ServerApi.ResultCode result, View button) {
        this.request = request;
        this.result = result;
        this.button = button;
    }

    @Override
    public void run() {
        request.parent.activity.progressDialog.dismiss();
        if (result == ServerApi.ResultCode.SERVER_BACK_SUCCESS) {
            Toast.makeText(request.parent.activity, R.string.bind_getback_captcha_is_send, Toast.LENGTH_LONG).show();
            if (request.parent.activity.mode == BindGetbackActivity.BindMode.BIND) {
                request.parent.activity.checkButton.setText(R.string.bind_getback_check_bind);
            } else if (request.parent.activity.mode == BindGetbackActivity.BindMode.GETBACK) {
                request.parent.activity.checkButton.setText(R.string.bind_getback_check_getback);
            }

            button.setEnabled(false);
            request.parent.activity.startCountdown(60);
        } else if (result == ServerApi.ResultCode.NET_ERROR) {
            button.setEnabled(true);
            Toast.makeText(request.parent.activity, R.string.net_error, Toast.LENGTH_LONG).show();
        } else if (result == ServerApi.ResultCode.SERVER_BACK_FAIL) {
            button.setEnabled(true);
            if (request.parent.activity.mode == BindGetbackActivity.BindMode.GETBACK) {
                request.parent.activity.tipsDialog.setContentText(request.parent.activity.getString(R.string.bind_getback_phone_num_not_bound));
                request.parent.activity.tipsDialog.show();
            }
        }
    }
}

/*
 * Shows a bind result posted to the activity's handler. It re-enables checkButton and closes the
 * progress dialog before choosing a tip from the result code.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.ServerApi;

class BindResultRunnable implements Runnable {

    final BindRequestRunnable request;
    private final ServerApi.ResultCode result;

    BindResultRunnable(BindRequestRunnable request, ServerApi.ResultCode result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        request.listener.activity.checkButton.setEnabled(true);
        request.listener.activity.progressDialog.dismiss();
        String tips;
        // Only SERVER_BACK_SUCCESS attaches BindSuccessCallback, so the activity closes with the
        // number only after the tip is confirmed. NET_ERROR shows the network text, and every
        // other code shows the bind-failure text.
        if (result == ServerApi.ResultCode.SERVER_BACK_SUCCESS) {
            tips = request.listener.activity.getString(R.string.bind_getback_bind_success);
            request.listener.activity.tipsDialog
                    .setOkListener(new BindSuccessCallback(this));
        } else if (result == ServerApi.ResultCode.NET_ERROR) {
            tips = request.listener.activity.getString(R.string.net_error);
        } else {
            tips = request.listener.activity.getString(R.string.bind_getback_bind_fail);
        }

        request.listener.activity.tipsDialog.setContentText(tips);
        request.listener.activity.tipsDialog.show();

    }
}

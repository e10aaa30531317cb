/*
 * Shows a getback result. checkButton is re-enabled and the progress dialog closed before any tip
 * appears. Success shows the success tip, attaches GetbackSuccessCallback so that confirming the
 * tip returns the number, and starts push work. NET_ERROR shows the network text, and every other
 * code shows the getback-failure text.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.AppUtils;
import com.fenvavio.keyone.accounts.ServerApi;

import com.baidu.android.pushservice.PushManager;

class GetbackResultRunnable implements Runnable {

    final GetbackRequestRunnable request;
    private final ServerApi.ResultCode result;

    GetbackResultRunnable(GetbackRequestRunnable request, ServerApi.ResultCode result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        request.listener.activity.checkButton.setEnabled(true);
        request.listener.activity.progressDialog.dismiss();

        if (result == ServerApi.ResultCode.SERVER_BACK_SUCCESS) {
            request.listener.activity.tipsDialog
                    .setContentText(request.listener.activity.getString(R.string.bind_getback_getback_success));
            request.listener.activity.tipsDialog.show();
            request.listener.activity.tipsDialog
                    .setOkListener(new GetbackSuccessCallback(
                            this));
            // Push work starts as soon as success arrives, before the tip is confirmed, using the
            // api_key value returned by AppUtils.readMetaData.
            PushManager.startWork(request.listener.activity.getApplicationContext(),
                    0, AppUtils.readMetaData(
                            request.listener.activity.getApplicationContext(),
                            "api_key"));
        } else if (result == ServerApi.ResultCode.NET_ERROR) {
            request.listener.activity.tipsDialog.setContentText(request.listener.activity
                    .getString(R.string.net_error));
            request.listener.activity.tipsDialog.show();
        } else {
            request.listener.activity.tipsDialog
                    .setContentText(request.listener.activity.getString(R.string.bind_getback_getback_fail));
            request.listener.activity.tipsDialog.show();
        }
    }
}

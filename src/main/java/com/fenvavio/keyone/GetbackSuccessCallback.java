/*
 * When the getback-success tip is confirmed, returns boundPhone under "boundPhoneNunber" with
 * result code 2, which sets it apart from the bind flow's code 1, then finishes the activity.
 */
package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.ui.MessageDialog;

class GetbackSuccessCallback implements MessageDialog.OnOkListener {

    final GetbackResultRunnable owner;

    GetbackSuccessCallback(GetbackResultRunnable getbackResultRunnable) {
        this.owner = getbackResultRunnable;
    }

    @Override
    public void onOk() {
        Intent intent = new Intent();
        intent.putExtra("boundPhoneNunber", owner.request.listener.activity.boundPhone);
        owner.request.listener.activity.setResult(2, intent);
        owner.request.listener.activity.finish();
    }
}

/*
 * When the bind-success tip is confirmed, returns boundPhone under the key "boundPhoneNunber" with
 * result code 1 and finishes the activity. Code 1 marks a bind, as opposed to code 2 from
 * GetbackSuccessCallback.
 */
package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.ui.MessageDialog;

class BindSuccessCallback implements MessageDialog.OnOkListener {

    final BindResultRunnable owner;

    BindSuccessCallback(BindResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onOk() {
        Intent intent = new Intent();
        intent.putExtra("boundPhoneNunber", owner.request.listener.activity.boundPhone);
        owner.request.listener.activity.setResult(1, intent);
        owner.request.listener.activity.finish();
    }
}

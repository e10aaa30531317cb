/*
 * Reads the bound phone number only when the server API reports the VALIDATION state, then posts
 * BindGetbackPhoneShowRunnable to the activity's handler in every case. In any other state,
 * boundPhone keeps its previous value.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.ServerApi;

class BindGetbackCheckRunnable implements Runnable {

    final BindGetbackActivity activity;

    BindGetbackCheckRunnable(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ServerApi.getInstance().getState() == ServerApi.ValidationState.VALIDATION) {
            activity.boundPhone = ServerApi.getInstance().getPhoneNumber();
        }
        activity.handler.post(new BindGetbackPhoneShowRunnable(this));
    }
}

/*
 * Sends the entered code to bindPhone on the thread started by the submit listener, then posts the
 * result code to the activity's handler so BindResultRunnable can update the screen.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.ServerApi;

class BindRequestRunnable implements Runnable {

    final BindGetbackSubmitListener listener;
    private final String captcha;

    BindRequestRunnable(BindGetbackSubmitListener listener, String captcha) {
        this.listener = listener;
        this.captcha = captcha;
    }

    @Override
    public void run() {
        ServerApi.ResultCode result = ServerApi.getInstance().bindPhone(captcha);
        listener.activity.handler.post(new BindResultRunnable(
                this, result));
    }
}

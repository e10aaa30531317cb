/*
 * Sends the entered code to findBackPhone on the thread started by the submit listener, then posts
 * the result to the activity's handler so GetbackResultRunnable can display it.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.ServerApi;

class GetbackRequestRunnable implements Runnable {

    final BindGetbackSubmitListener listener;
    private final String code;

    GetbackRequestRunnable(BindGetbackSubmitListener listener, String code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        ServerApi.ResultCode result = ServerApi.getInstance().findBackPhone(code);
        listener.activity.handler.post(new GetbackResultRunnable(
                this, result));
    }
}

/*
 * Posted by BindGetbackCaptchaRequest when a bind is refused outside the VALIDATION state; it
 * shows the bind_getback_bind_reject_tips text in the activity's tips dialog.
 */
package com.fenvavio.keyone;

class BindRejectTipRunnable implements Runnable {

    final BindGetbackCaptchaRequest request;

    BindRejectTipRunnable(BindGetbackCaptchaRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.parent.activity.tipsDialog.setContentText(request.parent.activity.getString(R.string.bind_getback_bind_reject_tips));
        request.parent.activity.tipsDialog.show();
    }
}

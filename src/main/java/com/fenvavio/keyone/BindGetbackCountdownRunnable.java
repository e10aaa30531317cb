/*
 * One countdown tick: run calls startCountdown with one less than the stored value, so a runnable
 * built with 60 continues at 59.
 */
package com.fenvavio.keyone;

class BindGetbackCountdownRunnable implements Runnable {

    final BindGetbackActivity activity;
    private final int seconds;

    BindGetbackCountdownRunnable(BindGetbackActivity activity, int seconds) {
        this.activity = activity;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        activity.startCountdown(seconds - 1);
    }
}

/*
 * Leaves the splash screen. When checkFirstRun reports a first run it opens SlidingPageActivity,
 * otherwise MainActivity, then finishes the splash so that Back cannot return to it.
 */
package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.accounts.ServerApi;

class SplashNavigateRunnable implements Runnable {

    final SplashActivity activity;

    SplashNavigateRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        if (ServerApi.getInstance().checkFirstRun()) {
            intent = new Intent(activity, SlidingPageActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}

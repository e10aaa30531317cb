/*
 * Starts the Baidu push service with the app's api_key meta-data, then starts an update check and
 * runs ServerApi's upgrade step. If push is already enabled, startWork runs only when ServerApi
 * reports the server push id incomplete; if push is disabled, it always runs.
 */
package com.fenvavio.keyone;

import com.baidu.android.pushservice.PushManager;
import com.fenvavio.keyone.accounts.AppUtils;
import com.fenvavio.keyone.accounts.ServerApi;

class PushStartRunnable implements Runnable {

    final MainActivity activity;

    PushStartRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (PushManager.isPushEnabled(activity.getApplicationContext())) {
            if (!ServerApi.getInstance().isServerPushIdComplete(activity.getApplicationContext())) {
                PushManager.startWork(activity.getApplicationContext(), 0, AppUtils.readMetaData(activity.getApplicationContext(), "api_key"));
            }
        } else {
            PushManager.startWork(activity.getApplicationContext(), 0, AppUtils.readMetaData(activity.getApplicationContext(), "api_key"));
        }
        // The update check gets its own thread, while upgradeIfNeeded runs on whichever thread
        // runs this.
        activity.new UpdateCheckThread().start();
        ServerApi.getInstance().upgradeIfNeeded();
    }

}

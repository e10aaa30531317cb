/*
 * Click handler that closes the in-app browser activity by finishing it, whatever the WebView
 * history holds.
 */
package com.fenvavio.keyone;

import android.view.View;

class WebClientCloseListener implements View.OnClickListener {

    final WebClientActivity activity;

    WebClientCloseListener(WebClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

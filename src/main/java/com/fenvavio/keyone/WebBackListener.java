/*
 * Back-button handler for the in-app browser: it moves the WebView back one page only when
 * canGoBack allows it.
 */
package com.fenvavio.keyone;

import android.view.View;

class WebBackListener implements View.OnClickListener {

    final WebClientActivity activity;

    WebBackListener(WebClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}

/*
 * Forward-button handler that moves the WebView forward one page when canGoForward is true;
 * otherwise the click has no effect.
 */
package com.fenvavio.keyone;

import android.view.View;

class WebForwardListener implements View.OnClickListener {

    final WebClientActivity activity;

    WebForwardListener(WebClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoForward()) {
            activity.webView.goForward();
        }
    }
}

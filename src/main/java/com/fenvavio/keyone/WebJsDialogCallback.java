/*
 * Passes the user's choice in a ConfirmDialog on to a pending JavaScript dialog. Confirming calls
 * JsResult.confirm and cancelling calls cancel, and either call answers the page's dialog so its
 * script can continue.
 */
package com.fenvavio.keyone;

import android.webkit.JsResult;

import com.fenvavio.keyone.ui.ConfirmDialog;

class WebJsDialogCallback implements ConfirmDialog.OnConfirmListener {

    final WebClientActivity.ChromeClientHandler owner;
    private final JsResult result;

    WebJsDialogCallback(WebClientActivity.ChromeClientHandler owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onConfirm() {
        result.confirm();
    }

    @Override
    public void onCancel() {
        result.cancel();
    }
}

/*
 * Hosts an in-app browser for the address passed as the "URL" extra. initViews wires the close and
 * history buttons, builds a WebView in code, adds it to the content layout and installs two
 * handlers. ChromeClientHandler drives the progress bar and turns script alerts, confirms and
 * prompts into a toast, a ConfirmDialog and a cancel. PageClientHandler shows the bar while a page
 * loads, sets the back and forward buttons from the page history, and cancels loads that hit
 * certificate errors. onDestroy detaches and destroys the WebView.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvavio.keyone.ui.ConfirmDialog;

public class WebClientActivity extends Activity {

    WebView webView;
    private View backButton;
    private View nextButton;
    private View prevButton;
    private ProgressBar progressBar;
    private ConfirmDialog hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_client_activity);
        initViews();

        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters: the WebView is removed from its parent before destroy, as
        // WebView requires. The field is then nulled so the activity holds no destroyed view.
        webView.clearCache(true);
        webView.destroyDrawingCache();
        LinearLayout layout = (LinearLayout)findViewById(R.id.web_client_content);
        layout.removeView(webView);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private void initViews() {
        backButton = findViewById(R.id.web_client_back_btn);
        backButton.setOnClickListener(createBackListener());
        nextButton = findViewById(R.id.web_client_next_btn);
        nextButton.setOnClickListener(createNextListener());
        prevButton = findViewById(R.id.web_client_prev_btn);
        prevButton.setOnClickListener(createPrevListener());
        progressBar = (ProgressBar)findViewById(R.id.web_client_loading);

        // Built here and added to the content layout; onDestroy removes this same instance before
        // destroying it.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout)findViewById(R.id.web_client_content)).addView(webView, params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays pages out at their full width, zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The WebView keeps no saved passwords or form entries.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // Sends a fixed desktop browser user agent instead of the WebView default.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.72 Safari/537.36");
        webView.setWebChromeClient(new ChromeClientHandler());
        webView.setWebViewClient(new PageClientHandler());
    }

    /**
     * backButton closes the screen. Going back through page history is handled by prevButton with
     * WebBackListener.
     */
    private OnClickListener createBackListener() {
        return new WebClientCloseListener(this);
    }

    private OnClickListener createNextListener() {
        return new WebForwardListener(this);
    }

    private OnClickListener createPrevListener() {
        return new WebBackListener(this);
    }

    class ChromeClientHandler extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (hintDialog == null) {
                hintDialog = new ConfirmDialog(WebClientActivity.this);
                hintDialog.setTitleText(getString(R.string.dialog_hint));
            }

            hintDialog.setContentText(message);
            hintDialog.setListener(new WebJsDialogCallback(this, result));
            hintDialog.show();

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shown as a centred short toast. The result is confirmed at once, so the script
            // carries on without waiting for the toast.
            Toast toast = Toast.makeText(WebClientActivity.this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0,0);
            toast.show();
            result.confirm();
            return  true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Prompts are refused outright, so the script's prompt() gets null.
            result.cancel();
            return true;
        }
    }

    class PageClientHandler extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden when a page finishes and shown again when the next one starts, so the bar
            // appears only during loads.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // History is checked when each load starts. INVISIBLE keeps each button's space, so
            // the button row does not shift.
            if (view.canGoBack()) {
                prevButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.INVISIBLE);
            }
            if (view.canGoForward()) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }
}

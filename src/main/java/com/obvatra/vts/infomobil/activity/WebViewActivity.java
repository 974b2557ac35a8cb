/*
 * Loads the URL passed in the "url" extra into a WebView, keeping the view hidden behind a
 * LoadingDialog until the page finishes. Any later navigation, such as a tapped link, is handed to
 * another app through ACTION_VIEW instead of loading here. Load, HTTP and SSL errors only dismiss
 * the dialog, and the WebView stays hidden unless onPageFinished runs.
 */
package com.obvatra.vts.infomobil.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.util.Config;

public class WebViewActivity extends Activity {

    private LoadingDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);

        WebView result = findViewById(R.id.webview);
        String loadUrl = null;
        if (getIntent() != null && getIntent().getExtras() != null)
            loadUrl = getIntent().getExtras().getString("url", null);

        // Without a URL that passes Config.isNotNull, the activity returns before the dialog is
        // shown, leaving just the layout.
        if (!Config.isNotNull(loadUrl)) return;

        // Hidden until onPageFinished makes it visible, so a partly loaded page is not shown.
        result.setVisibility(View.GONE);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.init(true);
        loadingDialog.show();

        result.setWebChromeClient(new WebChromeClient());
        result.setBackgroundColor(Color.TRANSPARENT);
        result.setHorizontalScrollBarEnabled(false);
        result.setHorizontalScrollbarOverlay(false);
        WebView.setWebContentsDebuggingEnabled(false);

        WebSettings webSettings = result.getSettings();

        // File and content access are enabled, while the last two settings stop pages loaded from
        // file URLs from reading other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // This second setPluginState call replaces the first, leaving ON_DEMAND.
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        result.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this link; it is not opened
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                super.onReceivedHttpError(view, request, error);

                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);

                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (loadingDialog != null) loadingDialog.dismiss();
                // Cancelling the handler stops the load on any SSL error instead of proceeding.
                handler.cancel();
            }
        });

        result.setClickable(true);

        result.loadUrl(loadUrl);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}

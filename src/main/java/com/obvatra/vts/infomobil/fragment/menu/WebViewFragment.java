/*
 * Shows a web page whose address arrives in the "url" argument. setViewRef binds the WebView, and
 * handler then configures it and keeps it hidden behind a loading dialog. The dialog closes when
 * the page finishes or when an error of any kind arrives, and links inside the page are handed to
 * external apps instead of loading in place.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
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
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.util.Config;

import androidx.lifecycle.viewmodel.CreationExtras;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private String url;

    public static WebViewFragment fragment;

    public static WebViewFragment getInstance() {
        return fragment;
    }

    public WebViewFragment() {
        super();
        layoutId = R.layout.fragment_webview;
    }

    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }


    @Override
    public void handler() {
        super.handler();
        // With no arguments or an empty url, nothing is configured or loaded.
        if (getArguments() == null)
            return;
        url = getArguments().getString("url", null);
        if (!Config.isNotNull(url))
            return;
        // The view is hidden until onPageFinished makes it visible, so a half-rendered page is
        // never shown.
        webView.setVisibility(View.GONE);
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.init(true);
        loadingDialog.show();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        // This is a static, process-wide switch, not a per-view one.
        WebView.setWebContentsDebuggingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is on, but pages loaded from file URLs cannot read other files or other
        // origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                // The dialog is the local created above, captured by this client, so each callback
                // closes the same instance.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // cancel aborts the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links open in the external browser
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this link; it is not opened
                }
                // Returning true stops the WebView from following the link itself, even when no
                // app could open it. Only the initial url is ever loaded in place.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setClickable(true);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These references are cleared so that the destroyed fragment and its WebView are not held
        // through them.
        fragment = null;
        webView = null;
        url = null;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void setViewRef(View view) {
        webView = view.findViewById(R.id.webview);
    }
}

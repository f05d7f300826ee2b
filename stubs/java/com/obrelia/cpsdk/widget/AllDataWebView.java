// Stand-in for the aggregator's web-view SDK (not served): the members the app calls. It opens the
// aggregator page the establish values name in a web view and hands the values the page returns
// on the app's redirect URL to the return, cancel or error callback, by their action.
package com.obrelia.cpsdk.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class AllDataWebView extends FrameLayout {
    private final WebView webView;
    private Map<String, String> establishData = new LinkedHashMap<>();
    private AllDataCallback<AllData, Map<String, String>> onReturn;
    private AllDataCallback<AllData, Map<String, String>> onCancel;
    private AllDataCallback<AllData, Map<String, String>> onError;

    public AllDataWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl());
            }
        });
    }

    /** Opens the page at data["url"] with the other values (session, redirect, page, FI) as its query. */
    public AllDataWebView establish(Map<String, String> data) {
        establishData = new LinkedHashMap<>(data);
        String url = establishData.get("url");
        if (url == null) url = "about:blank";
        Uri.Builder page = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : establishData.entrySet()) {
            if (!"url".equals(e.getKey()) && e.getValue() != null) page.appendQueryParameter(e.getKey(), e.getValue());
        }
        webView.loadUrl(page.build().toString());
        return this;
    }

    public AllDataWebView onReturn(AllDataCallback<AllData, Map<String, String>> callback) { onReturn = callback; return this; }

    public AllDataWebView onCancel(AllDataCallback<AllData, Map<String, String>> callback) { onCancel = callback; return this; }

    public AllDataWebView onError(AllDataCallback<AllData, Map<String, String>> callback) { onError = callback; return this; }

    /** The redirect URL ends the page: action=cancel cancels, an errorCode is an error, else it returns. */
    boolean handleUrl(Uri uri) {
        String redirect = establishData.get("app_redirect_url");
        if (redirect == null || !uri.toString().startsWith(redirect)) return false;
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) values.put(name, uri.getQueryParameter(name));
        AllDataCallback<AllData, Map<String, String>> callback =
                "cancel".equalsIgnoreCase(values.get("action")) ? onCancel
                        : values.containsKey("errorCode") && !values.containsKey("action") ? onError : onReturn;
        if (callback != null) callback.handle(new AllData(establishData.get("aggregator.allDataSessionID")), values);
        return true;
    }
}

// Stand-in for the bank-login SDK's view (not served): the members the app calls. It opens the
// bank-login page the establish values name in a web view and hands the values the page returns on
// the app's URL scheme to the return or cancel callback.
package com.paywithmybank.android.sdk.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayWithMyBankView extends FrameLayout {

    /** Called with this view and the values the bank-login page returned. */
    public interface Callback {
        void handle(PayWithMyBankView view, Map<String, String> values);
    }

    private WebView webView;
    private Map<String, String> establishData = new LinkedHashMap<>();
    private Callback onReturn;
    private Callback onCancel;

    public PayWithMyBankView(Context context, AttributeSet attrs) {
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

    /** Opens the bank-login page for these values (returnUrl, accessId, merchantId, ...). */
    public PayWithMyBankView establish(Map<String, String> data) {
        establishData = new LinkedHashMap<>(data);
        Uri.Builder page = Uri.parse(pageUrl()).buildUpon();
        for (Map.Entry<String, String> e : establishData.entrySet()) {
            if (e.getValue() != null) page.appendQueryParameter(e.getKey(), e.getValue());
        }
        if (webView != null) webView.loadUrl(page.build().toString());
        return this;
    }

    public PayWithMyBankView onReturn(Callback callback) { onReturn = callback; return this; }

    public PayWithMyBankView onCancel(Callback callback) { onCancel = callback; return this; }

    /** After the bank's OAuth return, goes on to the account choice of the same session. */
    public void proceedToChooseAccount() {
        if (webView != null) webView.loadUrl(Uri.parse(pageUrl()).buildUpon()
                .appendQueryParameter("step", "chooseAccount")
                .appendQueryParameter("transactionId", String.valueOf(establishData.get("transactionId"))).build().toString());
    }

    public WebView getWebView() { return webView; }

    public void destroyWebView() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private String pageUrl() {
        String url = establishData.get("returnUrl");
        return url != null ? url : "about:blank";
    }

    /** A page address on the app's scheme ends the login: status=cancel cancels, anything else returns. */
    boolean handleUrl(Uri uri) {
        String scheme = establishData.get("metadata.urlScheme");
        if (scheme == null || !uri.toString().startsWith(scheme)) return false;
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) values.put(name, uri.getQueryParameter(name));
        Callback callback = "cancel".equalsIgnoreCase(values.get("status")) ? onCancel : onReturn;
        if (callback != null) callback.handle(this, values);
        return true;
    }
}

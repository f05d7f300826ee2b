/*
 * Shows the privacy policy in a WebView. If the first localized resource has a non-empty
 * "PrivacyPolicy" string, that HTML is loaded inline as base64. Otherwise the page is fetched from
 * the extraConfig privacyPolicyLink URL. A WebViewClient keeps navigation inside the view and,
 * after each page loads, runs a script that moves focus for accessibility.
 */
package com.obrelia.cpsdk.widget

import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obrelia.cpsdk.R
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity

class CPPrivacyPolicyWidgetView(val activity: SDKActivity) : BaseWidgetView(activity) {
    override fun getResourceId(): Int {
        return R.layout.widget_cp_privacy_policy
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        setupView()
        setActionBarTitle(widgetConfiguration)
        val webView: WebView = findViewById(R.id.browserWebView)
        // For Accessibility
        webView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        webView.contentDescription = ""
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        // The non-null assertion throws if the configuration has no localized resources, and index
        // 0 below throws if the list is empty.
        val localizedResources = configurationManager.mainScreenConfiguration?.localizedResources!!

        val privacyPolicyHtml = localizedResources[0].strings["PrivacyPolicy"]
        updateSettings(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets this WebView load each navigated link itself.
                return false
            }

            // For accessibility (focus on webView)
            override fun onPageFinished(view: WebView?, url: String?) {
                // This script needs the JavaScript setting enabled in updateSettings. It focuses
                // the first element with tabindex="0", if there is one.
                view?.evaluateJavascript(
                    "(function() {\n                            var el = document.querySelector('[tabindex=\"0\"]');\n                            if (el) el.focus();\n                        })();",
                    null
                )
            }
        }
        if (!privacyPolicyHtml.isNullOrEmpty()) {
            val encodedText = Base64.encodeToString(privacyPolicyHtml.toByteArray(), Base64.NO_PADDING)
            webView.loadData(encodedText, "text/html", "base64")
        } else {
            // Throws NullPointerException when the link is missing or is not a String.
            webView.loadUrl((widgetConfiguration.extraConfig?.get("privacyPolicyLink") as? String)!!)
        }
    }
    private fun updateSettings(webView: WebView) {
        // This is a static setting, so it turns off contents debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)
        val webViewSettings = webView.settings
        webViewSettings.javaScriptEnabled = true
        webViewSettings.blockNetworkImage = false
        webViewSettings.loadsImagesAutomatically = true
        webViewSettings.javaScriptCanOpenWindowsAutomatically = true
        // Loads pages from the network rather than from the cache.
        webViewSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

}

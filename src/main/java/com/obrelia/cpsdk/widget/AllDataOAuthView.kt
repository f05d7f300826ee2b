/*
 * Hosts a JavaScript-enabled WebView for an OAuth flow and sends each navigation the page asks for
 * out to a Custom Tab, so the provider's pages open in the browser rather than inside the widget.
 * All behaviour sits in the WebView's client: it logs page start and finish locally, reports each
 * launched URL through CPServiceLogger, and logs and at once flushes any load error.
 */
package com.obrelia.cpsdk.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.browser.customtabs.CustomTabsIntent
import com.obrelia.util.utils.FDLogger
import com.pridalia.cpservicelog.CPServiceLogger

class AllDataOAuthView(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    val webView = WebView(context!!).apply {
        settings.javaScriptEnabled = true;
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Every navigation is handed over to a Custom Tab instead of loading inside this WebView
        webViewClient = object : WebViewClient() {
            // Returning true makes the WebView drop the navigation, so the URL reaches the user
            // only through the Custom Tab. WebView doesn't call this for loads started with
            // loadUrl, so the first page still loads in place.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                FDLogger.d("shouldOverrideUrlLoading in AllDataOAuthView", "url = ${request.url}")

                CPServiceLogger.i("Oauth flow - ${request.url}", "All Data Oauth flow started", "CPAllDataWidget - Oauth Redirect")

                val url = request.url.toString()
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                // SINGLE_TOP together with CLEAR_TOP makes Android reuse a running instance of the
                // handling activity, clearing anything above it, instead of stacking a new one.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                customTabsIntent.launchUrl(view.context, Uri.parse(url))
                return true;
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                FDLogger.d("onReceivedError in AllDataOAuthView", "url = ${view.url}")

                // This callback fires for subresources as well as the main page, so one failing
                // image or script also logs here and forces sendLog. The URL logged above is the
                // page's, not the failing resource's.
                CPServiceLogger.i(error.toString(), "All Data oAuth Unhandled Error", "CPAllDataWidget - Oauth - Unhandled Failure")
                CPServiceLogger.sendLog()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                FDLogger.d("onPageStarted in AllDataOAuthView", "url = $url")
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                FDLogger.d("onPageFinished in AllDataOAuthView", "url = $url")
                super.onPageFinished(view, url)
            }
        }
    }
}

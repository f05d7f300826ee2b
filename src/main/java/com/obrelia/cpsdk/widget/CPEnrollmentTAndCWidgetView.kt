/*
 * Terms-and-conditions step of enrollment. It chooses a terms HTML and version by the
 * "corporateAccountFlag" in ApiValues, then shows the HTML in a WebView inside a bordered scroll
 * view. The acceptance checkbox is enabled once the terms are scrolled to, or laid out at, their
 * end. validate blocks progress until the box is checked. When the payload is sent,
 * presendTransformation writes the chosen terms version into it.
 */
package com.obrelia.cpsdk.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import com.obrelia.cpsdk.R
import com.obrelia.sdk.drawBorder
import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setHtmlTitle
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppCheckBox
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.sendAccessibilityFocusEvent

open class CPEnrollmentTAndCWidgetView(private val activity: SDKActivity) :
    BaseCPWidgetView(activity) {

    /**
     * The base result counts only when the box is checked. Otherwise the method returns false,
     * whatever the base result was, after setting the error text, updating the content description
     * and moving focus to the box for screen readers.
     */
    override fun validate(): Boolean {
        val result = super.validate()
        val checkBox = findViewById<AppCheckBox>(R.id.checkbox)

        if(checkBox.isChecked) return result

        val errorText = widgetConfiguration.otherResourcesMap?.get("tAndCAcceptance.errorLabel")

        // The box is enabled only after the terms are scrolled to the end (see
        // termsScrollChangeListener). The spoken text therefore tells the user whether they still
        // need to scroll or only need to tick the box.
        val contentDes = when {
            checkBox.isEnabled  -> activity.getString(R.string.content_des_enabled_t_and_c)
            else -> activity.getString(R.string.content_des_disabled_t_and_c)
        }

        checkBox.setContentDescription("$contentDes \n $errorText")
        checkBox.requestFocus()
        sendAccessibilityFocusEvent(checkBox)
        checkBox.error = errorText
        return false
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)

        findViewById<AppCheckBox>(R.id.checkbox).apply {
          findViewById<AppCheckBox>(R.id.checkbox).setHtmlText(
                widgetConfiguration.otherResourcesMap?.get("tAndCAcceptance.label")
            )
            // Checking the box clears the error. Unchecking it leaves no error until the next
            // validate call.
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                   error = null
                }
            }
        }

        (configurationManager.apiMetadataMap as MutableMap<String, ApiMetadata?>)["${widgetConfiguration.type}.agreedTncVersion"] =
            ApiMetadata(payloadPath = "userDetails")
        // An earlier step sets the flag. "corporate_check" selects corporateVersion and
        // corporateTerms.html. "personal_check" selects personalVersion and personalTerms.html.
        // Any other value, or none, selects termsVersion and terms.html.
        val userTypeConfig = ApiValues.apiValues["corporateAccountFlag"] as String?
        val (versionKeyInExtraConfig, termsKeyForHtml) = when (userTypeConfig) {
            "corporate_check" -> "corporateVersion" to "corporateTerms.html"
            "personal_check" -> "personalVersion" to "personalTerms.html"
            else -> "termsVersion" to "terms.html"
        }
        // Nothing loads if otherResourcesMap lacks the chosen HTML key. The HTML is base64-encoded
        // and loaded with the "base64" encoding, so characters such as '#' or '%' in the markup
        // are not read as URL syntax.
        widgetConfiguration.otherResourcesMap?.takeIf { it.containsKey(termsKeyForHtml) }
            ?.let {
                findViewById<WebView>(R.id.termsWebView)?.apply {
                    val stringBase64: String = Base64.encodeToString(
                        (widgetConfiguration.otherResourcesMap?.get(termsKeyForHtml) ?: "")
                            .toByteArray(), Base64.NO_PADDING
                    )
                    loadData(stringBase64, "text/html", "base64")
                }
            }

        val mainScreenConfiguration = configurationManager.mainScreenConfiguration
        var colourConfigSetSuccessfully = false
        // The border takes hintTextColor if present and falls back to secondaryTextColor. The
        // labelled return skips the fallback once the first color is drawn. The colors are hex
        // strings without '#', e.g. "336699" becomes "#336699". Color.parseColor throws on a
        // malformed value.
        run colourConfig@{
            mainScreenConfiguration?.branding?.clientBranding?.apply {
                val scrollView = findViewById<NestedScrollView>(R.id.termsScrollView)
                hintTextColor?.let {
                    colourConfigSetSuccessfully = true
                    scrollView.drawBorder(Color.parseColor("#$it"), 7f)
                }
                if (colourConfigSetSuccessfully) return@colourConfig
                secondaryTextColor?.let {
                    colourConfigSetSuccessfully = true
                    scrollView.drawBorder(Color.parseColor("#$it"), 7f)
                }
            }
        }
        // Runs after the scroll view and checkbox are configured, because it may enable the box at
        // once.
        termsScrollChangeListener()

        // Colors for the checkbox focus highlight; the default look is a fully transparent
        // background and border.
        val focusedBackgroundColor = Color.parseColor("#F8F8F8") // Light gray
        val focusedBorderColor = Color.parseColor("#666666") // Medium gray
        val defaultBackgroundColor = Color.TRANSPARENT // Transparent
        val defaultBorderColor = Color.TRANSPARENT // Transparent
        val borderWidth = 2f
        val cornerRadius = 8f

        // Create a GradientDrawable for the checkbox background
        val checkboxBackgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setCornerRadius(cornerRadius)
            setColor(defaultBackgroundColor)
            setStroke(0, defaultBorderColor)
        }


        // Apply the background drawable to the checkbox
        findViewById<AppCheckBox>(R.id.checkbox).background = checkboxBackgroundDrawable

        // Set focus change listener to update the background and border
        findViewById<AppCheckBox>(R.id.checkbox).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // 2 dp is converted to pixels, e.g. at density 3.0 the stroke is 6 px.
                checkboxBackgroundDrawable.setStroke(
                    (borderWidth * resources.displayMetrics.density).toInt(), // Convert dp to px
                    focusedBorderColor
                )
                checkboxBackgroundDrawable.setColor(focusedBackgroundColor)
            } else {
                checkboxBackgroundDrawable.setStroke(0, defaultBorderColor)
                checkboxBackgroundDrawable.setColor(defaultBackgroundColor)
            }
        }

        // versionKeyInExtraConfig is captured now, so a later change to the flag does not change
        // the key. If the extraConfig value is missing or not a String, an empty string is sent.
        presendTransformation = {
            it["agreedTncVersion"] =
                widgetConfiguration.extraConfig?.get(versionKeyInExtraConfig) as? String ?: ""
        }


    }


    /**
     * Open so that subclasses can change how scrolling unlocks the acceptance box.
     */
    open fun termsScrollChangeListener() {

        val scrollView = findViewById<NestedScrollView>(R.id.termsScrollView)
        val checkBox = findViewById<AppCheckBox>(R.id.checkbox)

        fun checkScrollEnd(scrollView: NestedScrollView, checkBox: AppCheckBox) {
            // diff is the gap between the bottom of the last child and the bottom of the visible
            // area. For example, a bottom of 2000 with height 800 and scrollY 1160 gives 40, which
            // is within 50, so the box is enabled.
            val childView = scrollView.getChildAt(scrollView.childCount - 1)
            val diff = childView.bottom - (scrollView.height + scrollView.scrollY)
            val scrollThreshold = 50 // Define the threshold for determining the end of scroll

            // Nothing here disables the box again. Only the scroll event that first enables the box
            // makes the announcement and the focus event.
            if (diff <= scrollThreshold && !checkBox.isEnabled) {
                checkBox.isEnabled = true
                announceForAccessibility(activity.getString(R.string.content_des_reached_end_of_scroll))
                sendAccessibilityFocusEvent(checkBox)
            }
        }

        // One-time check when the view is laid out to ensure the 'isEnabled' is set properly on page load
        if (!scrollView.isLaidOut || scrollView.isLayoutRequested) {
            // Wait for the view to be laid out before checking
            scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v?.removeOnLayoutChangeListener(this) // Remove listener to avoid repeated calls
                    if (!scrollView.canScrollVertically(1)) { // Check if at bottom
                        checkBox.isEnabled = true
                        announceForAccessibility(
                            activity.getString(R.string.content_des_reached_end_of_scroll)
                        )
                        sendAccessibilityFocusEvent(checkBox)
                    }
                }
            })
        } else {
            // If the view is already laid out, perform the check immediately
            if (!scrollView.canScrollVertically(1)) {
                checkBox.isEnabled = true
                announceForAccessibility(activity.getString(R.string.content_des_reached_end_of_scroll))
                sendAccessibilityFocusEvent(checkBox)
            }
        }

        // Scroll listener to continuously check for end of scroll during user scrolling
        scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            checkScrollEnd(scrollView, checkBox)
        }
    }

    /**
     * When "tAndC.label" is present in the stored configuration, it becomes the activity title and
     * the in-layout title is hidden. Without it, the base behaviour applies to the given
     * configuration.
     */
    override fun setActionBarTitle(aConfiguration: WidgetConfiguration) {
        val tAndCLabel = widgetConfiguration.otherResourcesMap?.get("tAndC.label")
        if (tAndCLabel != null) {
            val aTitle = findViewById<AppTextView>(R.id.title)
            aTitle.setHtmlText(tAndCLabel)
            activity.setHtmlTitle(tAndCLabel)
            aTitle.visibility = View.GONE

        } else
            super.setActionBarTitle(aConfiguration)
    }

    /**
     * Layout holding the title, the terms scroll view with its WebView, and the acceptance
     * checkbox.
     */
    override fun getResourceId() = R.layout.widget_cp_enrollment_terms
}

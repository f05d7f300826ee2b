/*
 * Builds a guest-checkout landing screen from a WidgetConfiguration. It fills the layout's text
 * views with labels from the configuration's resource map and colors them from the client
 * branding. It then wires the agree button to open the OBL widget and turns the terms and privacy
 * labels inside the terms text into clickable links. Order matters: the "tnc.label" text is set
 * before the spans are built, because the link positions are searched in whatever text tncTxt
 * holds at that point. Both links open singleWidgetFragment with a WIDGET_ID argument, and only
 * the privacy link calls injectPrivacyPolicyWidget first.
 */
package com.obrelia.cpsdk.widget

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import com.obrelia.cpsdk.OBLWidget
import com.obrelia.cpsdk.R
import com.obrelia.sdk.R as SdkR
import com.obrelia.sdk.configurationManager
import com.obrelia.sdk.injectPrivacyPolicyWidget
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity

/**
 * This class is used to initialize CPGuestCheckoutWidgetView Layout
 */
class CPGuestCheckoutWidgetView(activity: SDKActivity) : BaseLandingWidgetView(activity) {

    /**
     * Supplies the layout for this widget; every id looked up in initializeFromConfiguration must
     * exist in it.
     */
    override fun getResourceId(): Int {
        return R.layout.widget_guest_checkout
    }

    /**
     * This function is used to initialize the view from WidgetConfiguration
     */
    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // Base-class setup and the action bar title run before any view lookups or label
        // assignments.
        setupView()
        setActionBarTitle(widgetConfiguration)

        val landingTitle = findViewById<TextView>(R.id.landingTitle)
        val description = findViewById<AppTextView>(R.id.description)
        val contentHeader1 = findViewById<TextView>(R.id.contentHeader1)
        val contentBody1 = findViewById<TextView>(R.id.contentBody1)
        val contentHeader2 = findViewById<TextView>(R.id.contentHeader2)
        val contentBody2 = findViewById<TextView>(R.id.contentBody2)
        val contentHeader3 = findViewById<TextView>(R.id.contentHeader3)
        val contentBody3 = findViewById<TextView>(R.id.contentBody3)
        val contentHeader4 = findViewById<TextView>(R.id.contentHeader4)
        val contentBody4 = findViewById<TextView>(R.id.contentBody4)
        val tncTxt = findViewById<AppTextView>(R.id.tncTxt)

        val button = findViewById<AppButton>(R.id.agreeBtn)

        // With a null map this whole block is skipped and every view keeps its layout text; an
        // empty label also leaves the layout text unchanged. The description, contentBody3,
        // contentBody4, tnc and loginButton labels go through setHtmlText, while the others are
        // set as plain text.
        widgetConfiguration.otherResourcesMap?.let {

            if (it["title.label"]?.isNotEmpty() == true) {
                it["title.label"]?.let { value -> landingTitle.setText(value) }
            }
            if (it["description.label"]?.isNotEmpty() == true) {
                it["description.label"]?.let { value -> description.setHtmlText(value) }
            }
            if (it["contentHeader1.label"]?.isNotEmpty() == true) {
                it["contentHeader1.label"]?.let { value -> contentHeader1.setText(value) }
            }
            if (it["contentBody1.label"]?.isNotEmpty() == true) {
                it["contentBody1.label"]?.let { value -> contentBody1.setText(value) }
            }
            if (it["contentHeader2.label"]?.isNotEmpty() == true) {
                it["contentHeader2.label"]?.let { value -> contentHeader2.setText(value) }
            }
            if (it["contentBody2.label"]?.isNotEmpty() == true) {
                it["contentBody2.label"]?.let { value -> contentBody2.setText(value) }
            }
            if (it["contentHeader3.label"]?.isNotEmpty() == true) {
                it["contentHeader3.label"]?.let { value -> contentHeader3.setText(value) }
            }
            if (it["contentBody3.label"]?.isNotEmpty() == true) {
                it["contentBody3.label"]?.let { value -> contentBody3.setHtmlText(value) }
            }
            if (it["contentHeader4.label"]?.isNotEmpty() == true) {
                it["contentHeader4.label"]?.let { value -> contentHeader4.setText(value) }
            }
            if (it["contentBody4.label"]?.isNotEmpty() == true) {
                it["contentBody4.label"]?.let { value -> contentBody4.setHtmlText(value) }
            }
            // The text set here is what the span code reads back later, so the link labels must
            // appear in this label to become clickable.
            if (it["tnc.label"]?.isNotEmpty() == true) {
                it["tnc.label"]?.let { value -> tncTxt.setHtmlText(value) }
            }
            if (it["loginButton.label"]?.isNotEmpty() == true) {
                it["loginButton.label"]?.let { value -> button.setHtmlText(value) }
            }
        }

        configurationManager.mainScreenConfiguration?.let {
            it.branding?.clientBranding?.let { color ->
                if (color.primaryTextColor != null) {
                    // Branding colors are stored without the '#', so "1A2B3C" becomes "#1A2B3C".
                    // Color.parseColor throws IllegalArgumentException for any string it cannot
                    // parse.
                    landingTitle.setTextColor(Color.parseColor("#" + color.primaryTextColor))
                }
                if (color.secondaryTextColor != null) {
                    // The secondary color applies to all eight header and body views; description
                    // and tncTxt are not recolored here.
                    contentHeader1.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentBody1.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentHeader2.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentBody2.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentHeader3.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentBody3.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentHeader4.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                    contentBody4.setTextColor(Color.parseColor("#" + color.secondaryTextColor))
                }
            }
        }


        //Go to OBL widget
        val singleWidgetFragment = SdkR.id.singleWidgetFragment
        val onClickResourceBundle = Bundle().apply {
            // The agree button passes the OBLWidget constant as WIDGET_ID to the single-widget
            // destination, and the NavController is found from the clicked view.
            putString("WIDGET_ID", OBLWidget)
        }
        button.setOnClickListener(
                Navigation.createNavigateOnClickListener(singleWidgetFragment, onClickResourceBundle)
        )

        /** text view for term and condition to show custom link
         * both link part of same text /widget **/
        val text: String = tncTxt.text.toString()
        // toString copies only the characters, so styling that setHtmlText applied to tncTxt is
        // not carried into ss.
        val ss = SpannableStringBuilder(text)

        val termsLink: ClickableSpan = object : ClickableSpan() {
            // The terms link also opens "CPPrivacyPolicyWidget", but it does not call
            // injectPrivacyPolicyWidget before navigating.
            override fun onClick(textView: View) {
                val singleWidgetFragment = SdkR.id.singleWidgetFragment
                val onClickResourceBundle = Bundle().apply {
                    putString("WIDGET_ID", "CPPrivacyPolicyWidget")
                }
                textView.findNavController().navigate(singleWidgetFragment, onClickResourceBundle)
            }

            // The color is taken from buttonColor on each draw; when buttonColor is null, the
            // paint keeps the color it already had. Both links are always underlined.
            override fun updateDrawState(ds: TextPaint) {
                // display link text color
                configurationManager.mainScreenConfiguration?.let {
                    it.branding?.clientBranding?.let { color ->
                        if (color.buttonColor != null) {
                            ds.color = Color.parseColor("#"+color.buttonColor)
                        }
                    }
                }
                ds.isUnderlineText = true
            }
        }

        val privacyLink: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // The configuration is injected before navigating, so that the destination can
                // find the privacy widget.
                injectPrivacyPolicyWidget(widgetConfiguration)
                val singleWidgetFragment = SdkR.id.singleWidgetFragment
                val onClickResourceBundle = Bundle().apply {
                    putString("WIDGET_ID", "CPPrivacyPolicyWidget")
                }
                textView.findNavController().navigate(singleWidgetFragment, onClickResourceBundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                // display link text color
                configurationManager.mainScreenConfiguration?.let {
                    it.branding?.clientBranding?.let { color ->
                        if (color.buttonColor != null) {
                            ds.color = Color.parseColor("#"+color.buttonColor)
                        }
                    }
                }
                ds.isUnderlineText = true
            }
        }

        //display custom link
        val term = widgetConfiguration.otherResourcesMap!!["termsButton.label"]
        val privacy = widgetConfiguration.otherResourcesMap!!["privacyButton.label"]

        // the terms link is optional, the privacy link is required
        val termIndex = term?.let { text.indexOf(it) }
        // indexOf finds only the first match and is case-sensitive. For example, in "Read Terms
        // and Privacy" the label "Privacy" gives index 15, so the span covers characters 15 to 22.
        val privacyIndex = text.indexOf(privacy!!)

        // termIndex is null only when "termsButton.label" is absent. A label that is present but
        // not found in the text gives -1, and no span is set for it.
        if (termIndex != null && termIndex >= 0) {
            // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either end
            // of it.
            ss.setSpan(termsLink, termIndex, termIndex + term!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // A privacy label that is missing from the text gives -1, and the text then stays without
        // a privacy link.
        if (privacyIndex >= 0) {
            ss.setSpan(privacyLink, privacyIndex, privacyIndex + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //set display custom link
        tncTxt.movementMethod = LinkMovementMethod.getInstance()
        // The SPANNABLE buffer type keeps the clickable spans attached to the text that tncTxt
        // displays.
        tncTxt.setText(ss, TextView.BufferType.SPANNABLE)

    }
}

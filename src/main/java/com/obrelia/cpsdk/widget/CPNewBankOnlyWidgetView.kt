/*
 * Fills a bank-only landing screen from the widget configuration and connects its taps to the
 * navigation graph. initializeFromConfiguration first calls setupView and sets the action bar
 * title. It then copies each non-empty label from otherResourcesMap into its view and tints the
 * text with the client branding colors. Next it wires the agree button to open OBLWidget in
 * singleWidgetFragment. Last, it reads back the terms text and turns the terms and privacy labels
 * inside it into underlined links that open CPPrivacyPolicyWidget.
 */
package com.obrelia.cpsdk.widget

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.obrelia.cpsdk.OBLWidget
import com.obrelia.cpsdk.R
import com.obrelia.sdk.configurationManager
import com.obrelia.sdk.injectPrivacyPolicyWidget
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity

class CPNewBankOnlyWidgetView(activity: SDKActivity) : BaseLandingWidgetView(activity) {
    /**
     * Every id looked up in initializeFromConfiguration must exist in this layout.
     */
    override fun getResourceId(): Int {
        return R.layout.widget_gaming_enrollment
    }



    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        setupView()
        setActionBarTitle(widgetConfiguration)

        val landingTitleView = findViewById<TextView>(R.id.landingTitle)
        val contentHeader1View = findViewById<TextView>(R.id.contentHeader1)
        val contentBody1View = findViewById<TextView>(R.id.contentBody1)
        val contentHeader2View = findViewById<TextView>(R.id.contentHeader2)
        val contentBody2View = findViewById<TextView>(R.id.contentBody2)
        val tvTNC = findViewById<AppTextView>(R.id.tncTxt)

        var termsLabel: String? = null;
        var privacyLabel: String? = null;

        //configuring the base configurations
        widgetConfiguration.otherResourcesMap?.let { otherResources ->

            otherResources.get("title.label")?.takeIf { it.isNotEmpty() }
                ?.let { landingTitleView.text = it }

            // A missing or empty label leaves the layout's own text in place. The same holds for
            // each label below.
            otherResources.get("contentHeader1.label")?.takeIf { it.isNotEmpty() }
                ?.let { contentHeader1View.text = it }


            otherResources.get("contentBody1.label")?.takeIf { it.isNotEmpty() }
                ?.let { contentBody1View.text = it }


            otherResources.get("contentHeader2.label")?.takeIf { it.isNotEmpty() }
                ?.let { contentHeader2View.text = it }


            otherResources.get("contentBody2.label")?.takeIf { it.isNotEmpty() }
                ?.let { contentBody2View.text = it }


            // This must run before the span step at the end of the method, because that step
            // searches the text this line sets.
            otherResources.get("tnc.label")?.takeIf { it.isNotEmpty() }
                ?.let { tvTNC.setHtmlText(it) }


            otherResources.get("bankLoginButton.label")?.takeIf { it.isNotEmpty() }
                ?.let { findViewById<TextView>(R.id.agreeBtn).setHtmlText(it) }


        }

        val mainScreenConfig = configurationManager.mainScreenConfiguration

        //applying the style configurations
        mainScreenConfig?.branding?.clientBranding?.let {
            // Branding colors are stored without the hash, so "1A2B3C" becomes "#1A2B3C".
            // Color.parseColor throws IllegalArgumentException if the joined string is not a color
            // it accepts.
            it.primaryTextColor?.let{
                landingTitleView.setTextColor((Color.parseColor("#" + it)))
            }
            it.secondaryTextColor?.let{
                contentHeader1View.setTextColor((Color.parseColor("#" + it)))
                contentHeader2View.setTextColor((Color.parseColor("#" + it)))
                contentBody1View.setTextColor((Color.parseColor("#" + it)))
                contentBody2View.setTextColor((Color.parseColor("#" + it)))

            }

        }

        // The listener finds the nav controller from the clicked button and passes OBLWidget as
        // WIDGET_ID.
        findViewById<AppCompatButton>(R.id.agreeBtn).setOnClickListener(
            Navigation.createNavigateOnClickListener(
                com.obrelia.sdk.R.id.singleWidgetFragment,
                Bundle().apply {
                    putString("WIDGET_ID", OBLWidget)
                }
            )
        )

        // toString keeps only the characters, so the spannable built here starts without any
        // styling that setHtmlText applied. The setText at the end replaces the view's text with
        // it.
        val text = tvTNC.text.toString()
        val wordToSpan: Spannable = SpannableStringBuilder(text)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // This opens the privacy policy widget without the injectPrivacyPolicyWidget call that
            // the privacy span makes first.
            override fun onClick(widget: View) {

                widget.findNavController().navigate(
                    com.obrelia.sdk.R.id.singleWidgetFragment,
                    Bundle().apply {
                        putString("WIDGET_ID", "CPPrivacyPolicyWidget")
                    }
                )
            }

            // Without a buttonColor, the link keeps the paint color the TextView supplies. The
            // underline is applied in both cases.
            override fun updateDrawState(ds: TextPaint) {
                configurationManager.mainScreenConfiguration?.branding?.clientBranding?.buttonColor?.let { color ->
                    ds.color = Color.parseColor("#$color")

                }
                ds.isUnderlineText = true
            }
        }

        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                injectPrivacyPolicyWidget(widgetConfiguration)
                widget.findNavController().navigate(
                    com.obrelia.sdk.R.id.singleWidgetFragment,
                    Bundle().apply {
                        putString("WIDGET_ID", "CPPrivacyPolicyWidget")
                    }
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                configurationManager.mainScreenConfiguration?.branding?.clientBranding?.buttonColor?.let { color ->
                    ds.color = Color.parseColor("#$color")

                }
                ds.isUnderlineText = true
            }
        }
        // Both lines need otherResourcesMap to be non-null, and the privacy line also needs
        // "privacyButton.label" to be present, or `!!` throws NullPointerException. A missing
        // terms label only skips the terms span.
        termsLabel = widgetConfiguration.otherResourcesMap!!.get("termsButton.label")
        privacyLabel = widgetConfiguration.otherResourcesMap!!.get("privacyButton.label")!!

        // indexOf marks only the first occurrence of each label, and a label that does not
        // appear in the text gets no span.
        val startMatchTNC = termsLabel?.let { text.indexOf(it) }?.takeIf { it >= 0 }
        // indexOf returns -1 when the label is absent, which the check below filters out.
        val startMatchPP = text.indexOf(privacyLabel)


        startMatchTNC?.let { wordToSpan.setSpan(clickableSpan, it, startMatchTNC + termsLabel!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

        if (startMatchPP >= 0) {
            wordToSpan.setSpan(clickableSpan1, startMatchPP, startMatchPP + privacyLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan onClick
        // handlers.
        tvTNC.movementMethod = LinkMovementMethod.getInstance()
        tvTNC.setText(wordToSpan, TextView.BufferType.SPANNABLE)

    }
}

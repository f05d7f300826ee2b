/*
 * Renders an enrollment landing screen whose labels and colors come from the widget configuration
 * and client branding, and wires its agree button and terms text to navigation. On setup it fills
 * the views, builds clickable spans over the terms text, and starts an establish request if no
 * aggregator key is stored yet. The agree button navigates only once that key exists; before then
 * it just shows progress. The establish success handler stores the session id as the key and, if
 * progress is showing, dismisses it and replays the button click so the deferred navigation
 * happens.
 */
package com.obrelia.cpsdk.widget

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.BankLoginResponse
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.UseCases
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.addDefaultApiMetaMap
import com.obrelia.cpsdk.convertMapToCPSaveAccountRequest
import com.obrelia.cpsdk.getOBLWidget
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.injectPrivacyPolicyWidget
import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.github.wnameless.json.flattener.JsonFlattener
import com.google.gson.Gson

class CPStreamlinedEnrollmentWidget(activity: SDKActivity) : BaseLandingWidgetView(activity) {

    /**
     * Each dependency is resolved from Koin on first access, not when the widget is constructed.
     */
    private val cpRepository: CPRepository by lazy { getKoin().get<CPRepository>() }
    private val cpConfigurationInternal: CPConfigurationInternal by lazy { getKoin().get<CPConfigurationInternal>() }
    private val base64Provider: Base64Provider by lazy { getKoin().get<Base64Provider>() }
    private val aesBuilder: AesBuilder by lazy { getKoin().get<AesBuilder>() }
    val gson: Gson by lazy { getKoin().get<Gson>() }
    /**
     * Filled by addDefaultApiMetaMap in doEstablishCall and then passed into the request builder
     * with the same map.
     */
    private val apiMetadataMap = mutableMapOf<String, ApiMetadata>()
    override fun getResourceId(): Int = R.layout.widget_gaming_enrollment

    /**
     * Fills labels, applies branding colors, wires the agree button, may start the establish call,
     * and finally rebuilds the terms text with clickable spans. The terms label must be set before
     * the span step, because that step reads the displayed text back.
     */
    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        setupView()
        setActionBarTitle(widgetConfiguration)

        val contentHeader1: TextView = findViewById(R.id.contentHeader1)
        val contentHeader2: TextView = findViewById(R.id.contentHeader2)
        val contentBody1: TextView = findViewById(R.id.contentBody1)
        val contentBody2: TextView = findViewById(R.id.contentBody2)
        val landingTitle: TextView = findViewById(R.id.landingTitle)
        val tncTxt: AppTextView = findViewById(R.id.tncTxt)

        // A label replaces the layout default only when its key is present and non-empty. A null
        // map skips all of them here, though the span step further down still dereferences it.
        widgetConfiguration.otherResourcesMap?.let { otherResourcesMap ->
            otherResourcesMap["title.label"]?.takeIf { it.isNotEmpty() }?.let {
                landingTitle.text = it
            }

            otherResourcesMap["contentHeader1.label"]?.takeIf { it.isNotEmpty() }?.let {
                contentHeader1.text = it
            }

            otherResourcesMap["contentBody1.label"]?.takeIf { it.isNotEmpty() }?.let {
                contentBody1.text = it
            }

            otherResourcesMap["contentHeader2.label"]?.takeIf { it.isNotEmpty() }?.let {
                contentHeader2.text = it
            }

            otherResourcesMap["contentBody2.label"]?.takeIf { it.isNotEmpty() }?.let {
                contentBody2.text = it
            }

            otherResourcesMap["tnc.label"]?.takeIf { it.isNotEmpty() }?.let {
                tncTxt.setHtmlText(it)
            }

            // The same agreeBtn view is looked up here as a TextView and below as an
            // AppCompatButton.
            otherResourcesMap["bankLoginButton.label"]?.takeIf { it.isNotEmpty() }?.let {
                val agreeBtn: TextView = findViewById(R.id.agreeBtn)
                agreeBtn.setHtmlText(it)
            }
        }

        // Branding colors are stored without the leading '#', so one is prepended: "1A2B3C"
        // becomes "#1A2B3C". Color.parseColor throws IllegalArgumentException on a malformed
        // value.
        configurationManager.mainScreenConfiguration?.also {
            it.branding?.also {
                it.clientBranding?.also {
                    it.primaryTextColor?.also {
                        landingTitle.setTextColor(Color.parseColor("#$it"))
                    }
                    it.secondaryTextColor?.also {
                        contentHeader1.setTextColor(Color.parseColor("#$it"))
                        contentHeader2.setTextColor(Color.parseColor("#$it"))
                        contentBody1.setTextColor(Color.parseColor("#$it"))
                        contentBody2.setTextColor(Color.parseColor("#$it"))
                    }
                }
            }
        }

        val agreeBtn: AppCompatButton = findViewById(R.id.agreeBtn)
        // With a key, it opens singleWidgetFragment for the widget id from getOBLWidget. Without
        // one, it only shows progress, and the establish success handler clicks the button again
        // later.
        agreeBtn.setOnClickListener {
            if (cpConfigurationInternal.aggregatorKey.isNotNullAndNotEmpty()) {
                try {
                    Navigation.findNavController(it).navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
                        putString("WIDGET_ID", getOBLWidget())
                    })
                } catch (exe: IllegalStateException) {
                    exe.printStackTrace()
                }
            } else {
                activity.showProgress()
            }
        }

        // Without an aggregator session yet, establish one first
        if (cpConfigurationInternal.aggregatorKey.isNullOrEmpty()) {
            doEstablishCall()
        }

        // toString keeps only the plain characters of the HTML-rendered label, so label searches
        // below match against visible text.
        val tncString= tncTxt.text.toString()
        val spannableTnC = SpannableStringBuilder(tncString)

        // Link text takes the branding buttonColor when one is set and is always underlined.
        val clickableSpanTnC: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                configurationManager.mainScreenConfiguration?.also {
                    it.branding?.also {
                        it.clientBranding?.also {
                            it.buttonColor?.also {
                                textPaint.color = Color.parseColor("#$it")
                            }
                        }
                    }
                }
                textPaint.isUnderlineText = true
            }
            override fun onClick(widget: View) {
                widget.findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
                    putString(
                        "WIDGET_ID",
                        "CPPrivacyPolicyWidget"
                    )
                })
            }
        }

        val clickableSpanPrivacy: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                configurationManager.mainScreenConfiguration?.also {
                    it.branding?.also {
                        it.clientBranding?.also {
                            it.buttonColor?.also {
                                textPaint.color = Color.parseColor("#$it")
                            }
                        }
                    }
                }
                textPaint.isUnderlineText = true
            }
            override fun onClick(widget: View) {
                // Registers the privacy policy widget from this configuration before navigating to
                // it by id.
                injectPrivacyPolicyWidget(widgetConfiguration)
                widget.findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
                    putString(
                        "WIDGET_ID",
                        "CPPrivacyPolicyWidget"
                    )
                })
            }
        }

        // Both lookups use !!, so a null resource map throws. The terms label may be absent, but a
        // missing privacy label throws.
        val tncButtonTxt = widgetConfiguration.otherResourcesMap!!["termsButton.label"]
        val privacyButtonTxt = widgetConfiguration.otherResourcesMap!!["privacyButton.label"]!!

        var indexTnc: Int? = null
        if(tncButtonTxt != null) {
            indexTnc = tncString.indexOf(tncButtonTxt)
        }
        val indexPolicy = tncString.indexOf(privacyButtonTxt)

        // Labels not found in the text (index -1) get no span
        if (tncButtonTxt != null && indexTnc != null && indexTnc >= 0) {
            spannableTnC.setSpan(clickableSpanTnC, indexTnc, indexTnc + tncButtonTxt.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (indexPolicy >= 0) {
            spannableTnC.setSpan(clickableSpanPrivacy, indexPolicy, indexPolicy + privacyButtonTxt.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
        tncTxt.movementMethod = LinkMovementMethod.getInstance()
        tncTxt.setText(spannableTnC, TextView.BufferType.SPANNABLE)
    }
    /**
     * Builds a bank-login request from default metadata, the customer id, the configured widgets
     * and the crypto helpers, then sends it through the repository. On a non-error response it
     * stores the aggregator session id. Other outcomes are routed to the error helpers and logged
     * to the service logger.
     */
    private fun doEstablishCall() {
        val request: MutableMap<String, String> = mutableMapOf()

        request.addDefaultApiMetaMap(apiMetadataMap)

        // The customer id is passed only when non-empty, otherwise null. publicKey is
        // force-unwrapped, so a null key throws before any request is sent.
        val requestPayload = request.convertMapToCPSaveAccountRequest(
            gson,
            cpConfigurationInternal.fdCustomerId?.takeIf { it.isNotEmpty() },
            apiMetadataMap,
            configurationManager.mainScreenConfiguration?.widgets,
            Crypto.RSA_TRANSFORMATION,
            cpConfigurationInternal.publicKey!!,
            base64Provider,
            aesBuilder,
            null,
            Aggregator(adapter)
        )

        // The network-error lambda delegates to handleNetworkError and returns true. The success
        // lambda handles the encrypted response body.
        activity.blockUIForNetworkRequest(
            activity,
            null,
            showDeveloperError = false,
            mutableLiveData = cpRepository.updateCPApi(requestPayload, Endpoint.BANK_LOGIN),
            handleNetworkException = { networkException ->

                handleNetworkError(activity, cpRepository, networkException, "CPEnrollmentTAndCWidget")
                true
            },
            success = { aesResponse ->
                val decryptedPayload =  aesResponse.componentDelta?.let { aesBuilder.aesDecrypt( it) }

                FDLogger.d("TEMP_DEBUG", "decryptedPayload received")

                if (decryptedPayload.isNotNullAndNotEmpty()) {
                    // A null parse result skips the status check and falls through to
                    // postUrlUpdate.
                    Gson().fromJson(
                        decryptedPayload,
                        BankLoginResponse::class.java
                    )?.let {
                        // Comparison ignores case, so "error" also counts as an error. A null
                        // status counts as success.
                        if(it.transactionStatus?.uppercase() != "ERROR") {
                            val json = Gson().toJson(it)
                            // Flattening turns nested fields into dotted keys, so the nested
                            // session id is read as "aggregator.allDataSessionID". If that key is
                            // absent, aggregatorKey becomes null.
                            val flattenMap = JsonFlattener.flattenAsMap(json) as MutableMap<String?, String?>
                            cpConfigurationInternal.aggregatorKey = flattenMap["aggregator.allDataSessionID"]

                            // Visible progress means an earlier agree tap was deferred. Dismissing
                            // it and calling performClick replays that tap now that the key is
                            // set.
                            if (activity.progressView?.visibility == View.VISIBLE) {
                                activity.dismissProgress()
                                findViewById<AppCompatButton>(R.id.agreeBtn).performClick()
                            }

                            // Returning here skips the failure logging that follows.
                            return@blockUIForNetworkRequest
                        }
                    }
                     // Both an error status and an unparseable payload pass the raw decrypted text
                     // on. Execution then continues into the failure logging below.
                     postUrlUpdate(activity, cpRepository, decryptedPayload.toString(), "CPEnrollmentTAndCWidget")
                }
                else {
                   // Reached when there is no componentDelta or the decryption result is null or
                   // empty. The failure logging after this branch still runs.
                   handleErrorInSuccess (aesResponse, activity, cpRepository, "CPEnrollmentTAndCWidget")
                }

                val useCase = UseCases.currentUseCase ?: "BankOnly"

                val topLevelScreenName = "${
                    widgetConfiguration.type
                } - $useCase - Failure"
                val screenName = "${widgetConfiguration.type} - Establish failed"
                val stringResponse =
                    getSDKErrorMessage(null, Gson().toJson(aesResponse))

                CPServiceLogger.i(
                    stringResponse,
                    screenName,
                    topLevelScreenName
                )

                CPServiceLogger.sendLog()

            })
    }
}

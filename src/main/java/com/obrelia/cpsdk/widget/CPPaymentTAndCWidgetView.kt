/*
 * Shows the guest-checkout terms screen and runs the purchase. On setup it labels the buttons,
 * borders the scroll area with a branding colour, and then does one of two things. If extraConfig
 * skipTerms is true it hides the terms and buys at once; otherwise it fetches the terms from
 * ACH_GENERATE_TNC. The terms reply supplies the HTML for the WebView and agreedTncTransactionID,
 * which doPurchase later sends with the ACH_PURCHASE request. Both requests build an encrypted
 * payload from ApiValues and decrypt the reply's componentDelta with the same aesBuilder, and both
 * send empty or unparsable replies to handleErrorResponseAndLogging.
 */
package com.obrelia.cpsdk.widget

import android.graphics.Color
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.AllDataSessionId
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.Partner
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.UserSysDetails
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.convertMapToCPGuestCheckoutRequest
import com.obrelia.cpsdk.convertMapToCPGuestCheckoutTncRequest
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.getStatus
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.userCancelAction
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.drawBorder
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.sendAccessibilityFocusEvent
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class CPPaymentTAndCWidgetView(val activity: SDKActivity) : CPEnrollmentTAndCWidgetView(activity) {
    /**
     * Resolved from the Koin root scope on first access and then reused; only its subscriberID
     * entry is read, for the Partner in both requests.
     */
    private val dataMap: Map<String, String> by lazy {
        getKoin().scopeRegistry.rootScope.get<Map<String, String>>(Map::class, null, null)
    }

    override fun getResourceId(): Int {
        return R.layout.widget_cp_guestcheckout_terms
    }
    /**
     * Stays empty until a terms reply parses fully, so the skipTerms path and a failed terms fetch
     * both send an empty ID with the purchase.
     */
    private var agreedTncTransactionID: String = ""
   override fun next() {
        // Show progress for aes request
        activity.showProgress()
        // The progress shown here is dismissed in the purchase success callback, whichever way the
        // reply is handled.
        doPurchase()
    }

   override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // setupView has to run before the findViewById calls below can find the layout's views.
        setupView()
       // Stored on the field because handleErrorResponseAndLogging later reads its type for the
       // log text.
       this.widgetConfiguration = widgetConfiguration
        setActionBarTitle(widgetConfiguration)
        setSubTitle(widgetConfiguration)
        // This progress stays up until a terms reply arrives; on the skipTerms path the purchase
        // callback dismisses it instead.
        activity.showProgress()
        val cancelButton: AppButton = findViewById(R.id.cancelButton)
        val nextButton: AppButton = findViewById(R.id.nextButton)
        val scrollContainer: NestedScrollView = findViewById(R.id.termsScrollView)
        val guestView: LinearLayout = findViewById(R.id.guestCheckoutContainer)
        var amount = ApiValues.getApiValues().get("amount")
        if (amount != null) {
            try {
                // A value in minor units becomes two decimals, e.g. "12345" becomes "123.45"; a
                // value that is not an integer is left as the raw string.
                amount = String.format("%.2f", (amount.toInt() / 100.0))
            } catch (_: Exception) {
            }
        }
        cancelButton.setHtmlText(widgetConfiguration.otherResourcesMap?.get("cancelButton.label"))
        // The accept label gets the amount appended; when no amount is present, orEmpty leaves
        // just the label.
        nextButton.setHtmlText(
            widgetConfiguration.otherResourcesMap?.get("acceptButton.label").orEmpty() + amount.orEmpty()
        )
        nextButton.setOnClickListener { next() }
        cancelButton.setOnClickListener { userCancelAction(activity) }
        val hintTextColor =
            configurationManager.mainScreenConfiguration?.branding?.clientBranding?.hintTextColor
        // The colour is stored as hex without '#', e.g. "1A2B3C" becomes "#1A2B3C"; hintTextColor
        // wins over secondaryTextColor, and with neither there is no border.
        if (hintTextColor != null) {
            scrollContainer.drawBorder(
                    Color.parseColor("#$hintTextColor"), 7.0f
                )
        } else {
            val secondaryTextColor =
                configurationManager.mainScreenConfiguration?.branding?.clientBranding?.secondaryTextColor
            if (secondaryTextColor != null) {
                scrollContainer.drawBorder(
                        Color.parseColor("#$secondaryTextColor"),
                        7.0f
                    )
            }
        }
       // Only an actual Boolean true skips; a missing key, or a String such as "true", falls back
       // to false.
       val skipTerms = widgetConfiguration.extraConfig?.get("skipTerms") as? Boolean ?: false
       if (skipTerms) {
            // Automatically bypass the Terms & Conditions view
            guestView.visibility = View.GONE
            // Call the same purchase logic used by the nextButton
           doPurchase()
        } else {
            // Proceed with regular flow
            getTnCContent()
        }
    }

    private fun setTncData(htmlSource: String) {
        val webviewTnc: WebView? = findViewById(R.id.termsWebView)
        // The HTML is base64-encoded so characters such as '#' or '%' are not read as URL syntax
        // by loadData.
        val stringBase64: String = Base64.encodeToString(htmlSource.toByteArray(), Base64.NO_PADDING)
        webviewTnc?.loadData(stringBase64, "text/html", "base64")
    }

    /**
     * The method getTnCContent will initiate get terms and condition content.
     */
    private fun getTnCContent() { // Get values
        // The same ApiValues map goes through presendTransformation before it is converted; the
        // session ID, though, is read from formData, not from this map.
        val filteredFormData = ApiValues.getApiValues()
        presendTransformation(filteredFormData)
        // Generate payload

        val payload = filteredFormData.convertMapToCPGuestCheckoutTncRequest(
                gson,
                configurationManager.apiMetadataMap,
                configurationManager.mainScreenConfiguration?.widgets!!,
                Crypto.RSA_TRANSFORMATION,
                cpConfigurationInternal.publicKey!!,
                base64Provider,
                aesBuilder,
                null,
                Aggregator(
                    adapter,
                    allDataSessionId = AllDataSessionId(formData["allDataSessionID"])
                ),
                Partner(dataMap["subscriberID"])
            )
        FDLogger.d("TEMP_DEBUG", payload.toString())

        // The request's outcome goes to one of two lambdas: network failures go to
        // handleNetworkError, and replies go to the success lambda.
        activity.blockUIForNetworkRequest(
            activity,
            progressDialog = null,
            showDeveloperError = false,
            cpRepository.updateCPApi(payload, endpoint = Endpoint.ACH_GENERATE_TNC),
            handleNetworkException = { exception: NetworkException ->
                handleNetworkError(
                    activity, cpRepository, exception, "CPPaymentTAndCWidget"
                )
                true
            },
            success = { cpsdkResponse: CPSDKResponse ->
                val decryptedPayload = cpsdkResponse.componentDelta?.let { aesBuilder.aesDecrypt(it) }
                FDLogger.d("TEMP_DEBUG", "decryptedPayload received = ${decryptedPayload != null}")
                activity.dismissProgress()

                if (decryptedPayload.isNotNullAndNotEmpty()) {
                    // Both the success path and the error paths fall through to
                    // termsScrollChangeListener, so the scroll listener is installed after every
                    // terms reply.
                    try {
                        val data = JSONObject(decryptedPayload)
                        // getString throws JSONException when a key is missing; content is set
                        // before the ID is read, so the terms can show even when the error handler
                        // runs.
                        val tncContent = data.getString("content")
                        setTncData(tncContent)
                        agreedTncTransactionID = data.getString("agreedTncTransactionID")

                    } catch (e: JSONException) {
                        handleErrorResponseAndLogging(cpsdkResponse)
                    }

                } else {
                    handleErrorResponseAndLogging(cpsdkResponse)
                }

                termsScrollChangeListener()

            })
    }

    /**
     * Overrides the parent's listener and is registered only once the terms reply has arrived.
     */
    override fun termsScrollChangeListener() {
        val scrollContainer: NestedScrollView = findViewById(R.id.termsScrollView)
        val nextButton: AppButton = findViewById(R.id.nextButton)
        scrollContainer.setOnScrollChangeListener(
                View.OnScrollChangeListener { v: View, _, _, _, _ ->
                    val view =
                        scrollContainer.getChildAt(scrollContainer.childCount - 1)
                    // Measures from the bottom of the last child; e.g. a bottom of 2000, a height
                    // of 800 and scrollY 1160 give 40.
                    val diff = view.bottom - (v.height + v.scrollY)
                    // The 50-pixel tolerance counts a near-bottom position as read. Each scroll
                    // event inside it enables the button again and repeats the announcement.
                    if (diff <= 50) {
                        nextButton.isEnabled = true
                        val announcement =
                            activity.getString(R.string.content_des_reached_end_of_scroll)
                        announceForAccessibility(announcement)
                        sendAccessibilityFocusEvent(nextButton)
                    }
                })
    }

    /**
     * The method doPurchase will initiate purchase operation.
     */
    private fun doPurchase() {
        val data = doThreatMetrixProfiling()
        // The purchase body runs once for each value the profiling result delivers to this
        // observer.
        data.observeForever { cpProfileID ->
            val filteredFormData = ApiValues.getApiValues()
            presendTransformation(filteredFormData)
            val widgets = configurationManager.mainScreenConfiguration?.widgets!!

            // Generate payload
            val aggregatorTransactionID = ApiValues.getApiValues()["aggregatorTransactionId"]
            // agreedTncTransactionID comes from the terms reply and is empty when the terms were
            // skipped. The payload also carries the org and session IDs from threatMetrixWrapper.
            val payload = filteredFormData.convertMapToCPGuestCheckoutRequest(
                gson,
                configurationManager.apiMetadataMap,
                widgets,
                agreedTncTransactionID,
                Crypto.RSA_TRANSFORMATION,
                cpConfigurationInternal.publicKey!!,
                base64Provider,
                aesBuilder,
                UserSysDetails(threatMetrixWrapper.getOrgID(), threatMetrixWrapper.getSessionId()),
                aggregator = if (aggregatorTransactionID != null) Aggregator(
                    adapter, aggregatorTransactionId = aggregatorTransactionID) else null,
                partner = Partner(dataMap["subscriberID"])
                )

            FDLogger.d("TEMP_DEBUG", payload.toString())


            activity.blockUIForNetworkRequest(
                activity,
                progressDialog = null,
                showDeveloperError = false,
                cpRepository.updateCPApi(payload, endpoint = Endpoint.ACH_PURCHASE),
                handleNetworkException = { exception: NetworkException ->
                    handleNetworkError(
                        activity, cpRepository, exception, "CPACHPurchaseWidget"
                    )
                    true
                },
                success = { cpsdkResponse: CPSDKResponse ->
                    val decryptedPayload = cpsdkResponse.componentDelta?.let { aesBuilder.aesDecrypt(it) }
                    FDLogger.d("TEMP_DEBUG", "decryptedPayload received = ${decryptedPayload != null}")

                    activity.dismissProgress()

                    if (decryptedPayload.isNotNullAndNotEmpty()) {
                        // The decrypted JSON, not the outer response, decides success; the outer
                        // response is passed along for error reporting.
                        handlePurchaseResponse(
                            activity, cpRepository, decryptedPayload.toString(), cpsdkResponse
                        )
                    } else {
                        handleErrorResponseAndLogging(cpsdkResponse)
                    }
                })
        }
    }

    /**
     * Reports the error through handleErrorInSuccess, then logs the whole response serialized by
     * Gson, with texts built from widgetConfiguration.type.
     */
    private fun handleErrorResponseAndLogging(cpsdkResponse: CPSDKResponse) {
        handleErrorInSuccess(cpsdkResponse, activity, cpRepository, "CPACHPurchaseWidget")
        val dynatraceAction = widgetConfiguration.type + " - Failure"
        val errorText = widgetConfiguration.type + " - getfiinfo failed"
        CPServiceLogger.i(getSDKErrorMessage(null, Gson().toJson(cpsdkResponse)), errorText, dynatraceAction)
        // Sends the log entry recorded just above.
        CPServiceLogger.sendLog()
    }

    private fun handlePurchaseResponse(
        activity: SDKActivity,
        cpRepository: CPRepository,
        purchaseResponse: String,
        cpsdkResponse: CPSDKResponse
    ) {
        // The decrypted string is parsed as a CPSDKResponse, and getStatus maps its
        // transactionStatusCode. Only DialogUtils.Status.SUCCESS counts as success; every other
        // status goes to the error path.
        if (getStatus(Gson().fromJson(purchaseResponse, CPSDKResponse::class.java).transactionStatusCode) == DialogUtils.Status.SUCCESS) {
            // postUrlUpdate gets the decrypted JSON string, not the parsed object.
            postUrlUpdate(activity, cpRepository, purchaseResponse, "CPKYCDetailsWidget")
        } else {
            // The undecrypted outer response is the one reported here.
            handleErrorInSuccess(
                cpsdkResponse, activity, cpRepository, "CPKYCDetailsWidget"
            )
        }
    }

    fun handleErrorAndLogging() {}

}

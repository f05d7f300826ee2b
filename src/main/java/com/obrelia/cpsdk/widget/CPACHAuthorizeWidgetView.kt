/*
 * Runs an ACH authorization request as soon as the widget is configured, then routes the decrypted
 * result to a relink popup, a URL update or an error handler. After device profiling emits, the
 * api values are transformed and encrypted into a save-account request. That request is sent
 * through a UI-blocking network call, and the response's componentDelta is AES-decrypted. The
 * shared dataMap carries state between runs: starting a relink stores "PaymentResponse" there.
 * That entry stops the status-300 relink path and causes the map's merchantTransactionId to be
 * copied into the payload and the response. The progress shown on attach is dismissed here once a
 * decrypted payload arrives.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.navigation.findNavController
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.Partner
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.UserSysDetails
import com.obrelia.cpsdk.convertMapToCPSaveAccountRequest
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.getStatus
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest

import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.google.gson.Gson
import org.json.JSONObject

class CPACHAuthorizeWidgetView constructor(val activity: SDKActivity) : BaseCPWidgetView(activity) {
    // Shared data map resolved from the root Koin scope
    private val dataMap: MutableMap<String, String> by lazy {
        // Resolved lazily, so the Koin lookup happens on first use; the map is written to later,
        // so the registered object must be mutable.
        getKoin().scopeRegistry.rootScope.get(Map::class, null, null)
    }
    /**
     * Both messages stay empty unless the configuration supplies non-empty labels, in which case
     * the consent popup shows empty text.
     */
    private var paySuccessMsg = ""
    private var payFailureMsg = ""

    override fun getResourceId() = R.layout.widget_payment

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)

        widgetConfiguration.otherResourcesMap?.also {
            // Empty values are skipped so they cannot overwrite a message already set.
            it["popup.relinkWithPaySuccess.label"]?.takeIf { it.isNotEmpty() }?.let { paySuccessMsg = it }
            it["popup.relink.label"]?.takeIf { it.isNotEmpty() }?.let { payFailureMsg = it }
        }

        // The call starts from configuration, so each configuration pass sends a new request.
        doAuthorize()
    }

    override fun onAttachedToWindow() {
        activity.showProgress()
        super.onAttachedToWindow()
    }

    private fun doAuthorize() {
        // The request is built inside the observer because it embeds the ThreatMetrix org and
        // session IDs gathered by profiling.
        doThreatMetrixProfiling().observeForever { result ->
            val apiValues = ApiValues.apiValues
            // Mutates apiValues in place before they are converted and encrypted.
            presendTransformation.invoke(apiValues)
            // fdCustomerId and publicKey must already be set; the !! assertions throw if either is
            // null.
            val requestPayload = apiValues.convertMapToCPSaveAccountRequest(
                gson,
                cpConfigurationInternal.fdCustomerId!!,
                configurationManager.apiMetadataMap,
                getActiveWidgetList(),
                Crypto.RSA_TRANSFORMATION,
                cpConfigurationInternal.publicKey!!,
                base64Provider,
                aesBuilder,
                UserSysDetails(this.threatMetrixWrapper.orgID, this.threatMetrixWrapper.sessionId),
                partner = Partner(dataMap["subscriberID"])
            )

            var decryptedPayload: String? = null

            activity.blockUIForNetworkRequest(
                activity,
                null,
                false,
                cpRepository.updateCPApi(requestPayload, Endpoint.ACH_AUTHORIZE),
                { networkException ->
                    handleNetworkError(activity, cpRepository, networkException, "CPACHAuthorizeWidget")
                    true
                },
                { data: CPSDKResponse ->
                    decryptedPayload = data.componentDelta?.run {
                        aesBuilder.aesDecrypt(this)
                    }
                    if (decryptedPayload.isNotNullAndNotEmpty())
                        handleAuthorizeResponse(
                            activity = activity,
                            cpRepository = cpRepository,
                            decryptedPayload = decryptedPayload.toString(),
                            aesResponse = data
                        )
                    else {
                        handleErrorInSuccess(data, activity, cpRepository, "CPACHAuthorizeWidget")
                        // Logged as a failure when the response carried no usable encrypted delta.
                        CPServiceLogger.i(getSDKErrorMessage(null, Gson().toJson(data)), "${widgetConfiguration!!.type} - getfiinfo failed", "${widgetConfiguration!!.type} - Failure")
                        CPServiceLogger.sendLog()

                    }

                }
            )
        }
    }

    private fun handleAuthorizeResponse(
        activity: SDKActivity,
        cpRepository: CPRepository,
        decryptedPayload: String,
        aesResponse: CPSDKResponse
    ) {
        activity.dismissProgress()
        // Parsed from the untouched decrypted string; updatedPayload is a separate copy that gains
        // the merchant id.
        val response = Gson().fromJson(decryptedPayload, CPSDKResponse::class.java)
        val updatedPayload = updatePayloadWithMerchantTransactionId(decryptedPayload)
        updateAesResponseWithMerchantTransactionId(aesResponse)

        // Checked in order. An "approved" status with errorDetails relinks with the pay-success
        // message. Otherwise, code 300 with no stored PaymentResponse relinks with the failure
        // message. Any later 300 falls through to the status check.
        when {
            response.shouldStartRelinkFlow() -> startRelinkFlow(true, response)
            response.transactionStatusCode == 300 && dataMap["PaymentResponse"] == null ->
                startRelinkFlow(false, response)
            else -> if (getStatus(response.transactionStatusCode) == DialogUtils.Status.SUCCESS) {
                postUrlUpdate(activity, cpRepository, updatedPayload, "CPACHAuthorizeWidget")
            } else {
                handleErrorInSuccess(aesResponse, activity, cpRepository, "CPACHAuthorizeWidget")
            }
        }
    }

    private fun updatePayloadWithMerchantTransactionId(decryptedPayload: String): String {
        val jsonObject = JSONObject(decryptedPayload)
        // Only after a relink stored PaymentResponse; if the map has no merchantTransactionId,
        // org.json's put with null removes the key instead.
        if (dataMap["PaymentResponse"] != null) {
            jsonObject.put("merchantTransactionId", dataMap["merchantTransactionId"])
        }
        return jsonObject.toString()
    }

    private fun updateAesResponseWithMerchantTransactionId(aesResponse: CPSDKResponse) {
        if (dataMap["PaymentResponse"] != null) {
            aesResponse.merchantTransactionId = dataMap["merchantTransactionId"]
        }
    }

    private fun CPSDKResponse.shouldStartRelinkFlow() =
        this.transactionStatus?.uppercase() == "APPROVED" && !this.errorDetails.isNullOrEmpty()

    private fun startRelinkFlow(isPaySuccess: Boolean, response: CPSDKResponse) {
        showConsentMessage(isPaySuccess)
        // Stored before the delay so any later authorization response sees it immediately.
        dataMap["PaymentResponse"] = gson.toJson(response)
        // Waits 3000 ms so the consent message stays visible before navigating away.
        Handler(Looper.getMainLooper()).postDelayed({
            // Skips navigation if the view was detached during the delay, since findNavController
            // needs an attached view.
            if (!isAttachedToWindow) return@postDelayed
            findViewById<LinearLayout?>(R.id.messageContainer)?.visibility = View.GONE
            invokeRelinkFlow(response)
        }, 3000)
    }

    private fun showConsentMessage(isPaySuccess: Boolean) {
        findViewById<LinearLayout?>(R.id.messageContainer)?.visibility = View.VISIBLE
        findViewById<AppTextView?>(R.id.msgTxtView)?.text =
            HtmlCompat.fromHtml(if (isPaySuccess) paySuccessMsg else payFailureMsg, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun invokeRelinkFlow(response: CPSDKResponse) {
        AllDataWidgetAction.showPopup = true
        // Pops this destination first, so the all-data widget replaces it rather than stacking on
        // top.
        findNavController().popBackStack()
        findNavController().navigate(
            com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", "CPAllDataWidget") }
        )
    }

    override fun cancel() {
        // Cancelling is handled as a back press on the host activity.
        activity.onBackPressed()
    }
}

/*
 * Sends an ACH purchase request as soon as the widget is configured, then sends the decrypted
 * reply down a relink, success or error path. doPurchase waits for the profiling result and builds
 * an encrypted save-account request from ApiValues and the configuration. It posts the request
 * while the UI is blocked, and handlePurchaseResponse parses the reply and picks a branch. dataMap
 * carries "PaymentResponse" and "merchantTransactionId" between runs: after startRelinkFlow stores
 * a response, a later status 300 no longer relinks, and the stored merchant transaction id is
 * copied into both the payload and the response object.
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
import com.obrelia.sdk.di.koin
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Locale

internal class CPACHPurchaseWidgetView(val activity: SDKActivity): BaseCPWidgetView(activity) {

    /**
     * Looked up once, lazily, by the Map class in the Koin root scope. Values written here, such
     * as "PaymentResponse", are read back by later purchase replies.
     */
    private val dataMap by  lazy {
        koin.scopeRegistry.rootScope.get<MutableMap<String, String>>(Map::class, null,null)
    }

    /**
     * Stays empty unless the configuration supplies a non-empty
     * "popup.relinkWithPaySuccess.label".
     */
    private var paySuccessMsg = ""

    private var payFailureMsg = ""

    override fun getResourceId() = R.layout.widget_payment

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)

        widgetConfiguration.otherResourcesMap?.apply {
            // An empty label is mapped to null so the current message is kept; for example ""
            // leaves paySuccessMsg unchanged.
            paySuccessMsg = this["popup.relinkWithPaySuccess.label"]?.run { if (isEmpty()) null else this } ?: paySuccessMsg

            payFailureMsg = this["popup.relink.label"]?.run { if (isEmpty()) null else this } ?: payFailureMsg
        }
        
        // The purchase starts straight after configuration, with no user action.
        doPurchase()
    }

    override fun onAttachedToWindow() {
        // The progress indicator stays up until handlePurchaseResponse dismisses it.
        activity.showProgress()

        super.onAttachedToWindow()
    }

    private fun doPurchase(){
        // The request is built only once profiling has delivered a value, so the organization and
        // session ids in userSysDetails come from that run. Each value the observable delivers
        // runs this block again.
        doThreatMetrixProfiling().observeForever {
            val apiValues = ApiValues.getApiValues()

            // The transformation runs before conversion, so anything it changes in apiValues goes
            // into the request.
            this.presendTransformation.invoke(apiValues)

            // fdCustomerId and publicKey must be set before a purchase; the !! operators throw a
            // NullPointerException otherwise.
            val fdCustomerId = cpConfigurationInternal.fdCustomerId!!

            val cpSaveAccountRequest = apiValues.convertMapToCPSaveAccountRequest(
                gson = this.gson,
                fdCustomerId = fdCustomerId,
                apiMetadata = this.configurationManager.apiMetadataMap,
                activeWidgetList = this.getActiveWidgetList(),
                algorithm = Crypto.RSA_TRANSFORMATION, publicKey = cpConfigurationInternal.publicKey!!,
                base64Provider = base64Provider, aesBuilder = aesBuilder,
                userSysDetails = UserSysDetails(organizationId = threatMetrixWrapper.orgID, sessionId = threatMetrixWrapper.sessionId),
                partner = Partner(dataMap["subscriberID"])
            )

            var decryptedPayload: String?  = null

            // Network failures go to handleNetworkError. Replies that arrive go to the trailing
            // lambda, where componentDelta is AES-decrypted.
            activity.blockUIForNetworkRequest(activity, null, false, cpRepository.updateCPApi(cpSaveAccountRequest, Endpoint.ACH_PURCHASE), { networkException ->
                handleNetworkError(activity, cpRepository, networkException, "CPACHPurchaseWidget")
                true
            }) { aesResponse ->

                decryptedPayload = aesResponse.componentDelta?.let { aesBuilder.aesDecrypt(it) }

                // A missing componentDelta gives null, and it is treated like an empty payload:
                // the error path runs and a log is sent.
                if (decryptedPayload.isNotNullAndNotEmpty()) {
                    handlePurchaseResponse(activity, cpRepository, decryptedPayload.toString(), aesResponse)
                }
                else {
                    handleErrorInSuccess(aesResponse, activity, cpRepository, "CPACHPurchaseWidget")
                    CPServiceLogger.i(
                        getSDKErrorMessage(null, Gson().toJson(aesResponse)),
                        widgetConfiguration.type + " - getfiinfo failed",
                        widgetConfiguration.type + " - Failure")
                    CPServiceLogger.sendLog()
                }
            }
        }
    }

    private fun handlePurchaseResponse(activity: SDKActivity, cpRepository: CPRepository, decryptedPayload: String, aesResponse: CPSDKResponse) {
        activity.dismissProgress()

        // The reply is parsed twice: once into CPSDKResponse to choose the branch, and once as a
        // JSONObject to add the merchant id.
        val cpAchSDKResponse = Gson().fromJson(decryptedPayload, CPSDKResponse::class.java)

        val updatedPayload = updatePayloadWithMerchantTransactionId(decryptedPayload)

        updateAesResponseWithMerchantTransactionId(aesResponse)

        // Branch order matters. An "approved" reply that has error details relinks with the
        // success message even when its code is 300. A plain 300 relinks with the failure message
        // only on the first attempt, because startRelinkFlow stores "PaymentResponse".
        when {
            shouldStartRelinkFlow(cpAchSDKResponse!!) -> startRelinkFlow(true, cpAchSDKResponse)
            cpAchSDKResponse.transactionStatusCode == 300 && dataMap["PaymentResponse"] == null -> startRelinkFlow(false, cpAchSDKResponse)
            // The success path posts updatedPayload, which carries merchantTransactionId when an
            // earlier relink stored a response.
            getStatus(cpAchSDKResponse.transactionStatusCode) == DialogUtils.Status.SUCCESS -> postUrlUpdate(activity, cpRepository, updatedPayload, "CPACHPurchaseWidget")
            else -> handleErrorInSuccess(aesResponse, activity, cpRepository, "CPACHPurchaseWidget")
        }
    }

    private fun updatePayloadWithMerchantTransactionId(decryptedPayload:String): String {
        val responseObject = JSONObject(decryptedPayload)

        // When "merchantTransactionId" is absent, JSONObject.put with a null value removes that
        // key instead of adding it.
        dataMap["PaymentResponse"]?.let { responseObject.put("merchantTransactionId", dataMap["merchantTransactionId"]) }

        return responseObject.toString()
    }

    private fun updateAesResponseWithMerchantTransactionId(aesResponse: CPSDKResponse) {
        dataMap["PaymentResponse"]?.let { aesResponse.merchantTransactionId = dataMap["merchantTransactionId"] }
    }

    private fun shouldStartRelinkFlow(cpAchSDKResponse:CPSDKResponse): Boolean {
        // The status is compared case-insensitively: "Approved" matches, but an empty errorDetails
        // list does not trigger a relink.
        return (cpAchSDKResponse.transactionStatus?.uppercase(Locale.ROOT) == "APPROVED") && !cpAchSDKResponse.errorDetails.isNullOrEmpty()
    }

    private fun startRelinkFlow(isPaySuccess: Boolean, cpSDKResponse: CPSDKResponse) {
        showConsentMessage(isPaySuccess)

        // The response is stored before the delay, so a reply that arrives during the wait already
        // sees it.
        dataMap["PaymentResponse"]  = gson.toJson(cpSDKResponse)

        // The message stays on screen for 3000 ms before the relink navigation.
        Handler(Looper.getMainLooper()).postDelayed({
            // Skips hiding the message and navigating if the view was detached during the delay.
            if (!isAttachedToWindow) return@postDelayed

            val messageContainer: LinearLayout? = findViewById(R.id.messageContainer)

            messageContainer?.visibility = View.GONE

            invokeRelinkFlow(cpSDKResponse)

        }, 3000L)
    }

    private fun showConsentMessage(paySuccess: Boolean) {
        val messageContainer: LinearLayout? = findViewById(R.id.messageContainer)

        messageContainer?.visibility = View.VISIBLE

        val msgTxtView: AppTextView? = findViewById(R.id.msgTxtView)

        val textToBeShown = if (paySuccess) paySuccessMsg else payFailureMsg

        // Labels are rendered as HTML in legacy mode, so markup inside the configured text is
        // formatted.
        msgTxtView?.text = HtmlCompat.fromHtml(textToBeShown, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun invokeRelinkFlow(cpSDKResponse: CPSDKResponse) {
        // The flag is set before navigating, so the all-data widget can read it when it opens.
        AllDataWidgetAction.showPopup = true

        // Popping first makes CPAllDataWidget replace this widget instead of stacking above it.
        findNavController().popBackStack()

        val bundle = Bundle().apply {
            putString("WIDGET_ID", "CPAllDataWidget")
        }

        findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, bundle)
    }

    override fun cancel() {
        activity.onBackPressed()
    }
}

/*
 * An invisible step widget that either runs a bank relink for payment use cases or moves straight
 * to the next widget. For RelinkAccount, ACHPurchase and ACHAuthorize with isPayment set, it waits
 * for device profiling, builds an encrypted save-account request from ApiValues.apiValues and
 * posts it to an endpoint chosen by AllDataWidgetAction.action. The decrypted componentDelta of
 * the reply decides the route. That route also depends on the "PaymentResponse" JSON held in the
 * shared dataMap. The outcome is a URL update, a retry of the payment widget, or the
 * error-in-success handling.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import androidx.navigation.findNavController
import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.AllDataSessionId
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.UseCases
import com.obrelia.cpsdk.UserSysDetails
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.convertMapToCPSaveAccountRequest
import com.obrelia.cpsdk.getStatus
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.sdk.R
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty

class CPTransparentWidget(val activity: SDKActivity) : BaseCPWidgetView(activity) {

    /**
     * Shared map from Koin: "PaymentResponse" is read as stored payment JSON, and
     * "merchantTransactionId" is rewritten here for auto retry.
     */
    private val dataMap: MutableMap<String, String> by lazy {
        getKoin().get<MutableMap<String, String>>()
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)
        // With no current use case, neither doRelink nor next runs, so the widget just stays on
        // screen.
        UseCases.currentUseCase?.let {
            when (it) {
                "RelinkAccount", "ACHPurchase", "ACHAuthorize" -> {
                    val isPayment =
                        widgetConfiguration.extraConfig?.get("isPayment") as? Boolean
                    // Only a Boolean true counts; a missing or non-Boolean isPayment advances with
                    // next instead of relinking.
                    if (isPayment == true) {
                        doRelink()
                    } else {
                        super.next()
                    }
                }
                else -> {
                    super.next()
                }
            }
        }

    }

    override fun onAttachedToWindow() {
        // Progress is shown as the widget attaches, because it has no visible fields while the
        // relink request runs.
        activity.showProgress()
        super.onAttachedToWindow()
    }

    private fun doRelink() {
        // The request is built inside the observer so that threatMetrixWrapper's orgID and
        // sessionId are read after profiling has emitted.
        doThreatMetrixProfiling().observeForever {
            presendTransformation.invoke(ApiValues.apiValues)

            // For DELETE, the active widget list is sent and no Aggregator is sent; for any other
            // action, an Aggregator carries formData's allDataSessionID.
            val payload = ApiValues.apiValues.convertMapToCPSaveAccountRequest(
                gson,
                cpConfigurationInternal.fdCustomerId!!,
                configurationManager.apiMetadataMap,
                if (AllDataWidgetAction.action == "DELETE") getActiveWidgetList() else null,
                Crypto.RSA_TRANSFORMATION,
                cpConfigurationInternal.publicKey!!,
                base64Provider,
                aesBuilder,
                UserSysDetails(
                    threatMetrixWrapper.orgID, threatMetrixWrapper.sessionId
                ),
                if (AllDataWidgetAction.action == "DELETE") null else Aggregator(
                    adapter, null, AllDataSessionId(
                        formData["allDataSessionID"]
                    )
                )
            )

            FDLogger.d("TEMP_DEBUG", payload.toString())

            var encryptedAccountResponse: String? = null
            // SUBMIT goes to BANK_RELINK and DELETE goes to CLOSE; any other action passes an
            // empty endpoint string.
            activity.blockUIForNetworkRequest(activity, null, false,
                cpRepository.updateCPApi(
                    payload,
                    when (AllDataWidgetAction.action) {
                        "SUBMIT" -> Endpoint.BANK_RELINK
                        "DELETE" -> Endpoint.CLOSE
                        else -> ""
                    }
                ), {
                    handleNetworkError(activity, cpRepository, it, "CPRelinkWidget")
                    true
                }, { relinkResponse: CPSDKResponse ->
                    encryptedAccountResponse = relinkResponse.componentDelta?.let {
                        aesBuilder.aesDecrypt(
                            it
                        )
                    }
                    FDLogger.d("TEMP_DEBUG", "decryptedPayload received")
                    // A non-empty decrypted delta gets full routing; otherwise the stored
                    // PaymentResponse is parsed and reported through handleErrorInSuccess.
                    if (encryptedAccountResponse.isNotNullAndNotEmpty()) {
                        handleRelinkResponse(encryptedAccountResponse!!)
                    } else {
                        val relinkResponseInCaseOfSuccessError = dataMap["PaymentResponse"]
                        val paymentResponse: CPSDKResponse = gson.fromJson(
                            relinkResponseInCaseOfSuccessError,
                            CPSDKResponse::class.java
                        )
                        handleErrorInSuccess(
                            paymentResponse, activity, cpRepository, "CPRelinkWidget"
                        )
                    }
                })
        }
    }

    private fun handleRelinkResponse(relinkResponse: String) {
        val aesDataForAccount = gson.fromJson(relinkResponse, CPSDKResponse::class.java)

        // ACHAuthorize targets CPACHAuthorizeWidget, and every other use case reaching here
        // (RelinkAccount, ACHPurchase) targets CPACHPurchaseWidget.
        val widgetName =
            if (UseCases.currentUseCase == "ACHAuthorize") "CPACHAuthorizeWidget" else "CPACHPurchaseWidget"

        // Both a successful relink status and a non-DELETE action are required; otherwise the
        // stored PaymentResponse is posted as-is under the CPTransparentWidget name.
        if (getStatus(aesDataForAccount.transactionStatusCode) == DialogUtils.Status.SUCCESS && AllDataWidgetAction.action != "DELETE") {
            val paymentResponse = dataMap["PaymentResponse"]
            val aesDataForPayment = gson.fromJson(paymentResponse, CPSDKResponse::class.java)
            // When the stored payment also succeeded, its original JSON string is posted
            // unchanged.
            if (getStatus(aesDataForPayment.transactionStatusCode) == DialogUtils.Status.SUCCESS) {
                postUrlUpdate(activity, cpRepository, paymentResponse!!, widgetName)
            } else {
                // Only a Boolean true in extraConfig enables auto retry; any other value falls
                // through to the retry-flag path.
                val autoRetry: Boolean = widgetConfiguration.extraConfig?.get("autoRetry") as? Boolean ?: false
                if(autoRetry){
                    // increment merchantTransactionId like <merchantTxnId.1>.then navigate back to same widget
                    val merchantTxnId = "merchantTransactionId"
                    // Each retry appends ".1": "TX9" becomes "TX9.1", then "TX9.1.1" on the next
                    // pass, before the payment widget is opened again.
                    dataMap[merchantTxnId] = dataMap[merchantTxnId].toString().plus(".1")
                    findNavController().navigate(R.id.singleWidgetFragment, Bundle().apply {
                        putString("WIDGET_ID", widgetName)
                    })
                } else {
                    // Without auto retry, the payment response is re-serialized with retryPayment
                    // set, so the receiver of the URL update sees a retry request.
                    aesDataForPayment.retryPayment = true
                    postUrlUpdate(activity, cpRepository, gson.toJson(aesDataForPayment), widgetName)
                }
            }
        } else
            postUrlUpdate(
                activity, cpRepository, dataMap["PaymentResponse"]!!,
                "CPTransparentWidget"
            )

    }
}

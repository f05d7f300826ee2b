/*
 * Handles the manual-verify step of the flow. When next is pressed, it builds an encrypted
 * get-FI-info request from ApiValues, sends it while the UI is blocked, and decrypts the
 * componentDelta in the reply. The decoded reply then picks the route: an enrollment widget (or
 * the base next) when the runtime-error FI is present or no entry offers "bankLogin", otherwise
 * the all-data widget for one FI or the bank list for several. AllDataWidgetAction is the shared
 * state: it is read to decide on the start-up popup and written before the all-data routes
 * navigate.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import androidx.navigation.findNavController
import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.GetFiInfoResponse
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.convertMapToGetFiInfoRequest
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.getStatus
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.sdk.R
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.google.gson.Gson

class CPVerifyManuallyWidgetView(val activity: SDKActivity) :
    BaseCPWidgetView(activity) {

    /**
     * A dialog shows only when the shared action is not "VERIFYMANUALLY" and the runtime-error
     * label is present and non-empty; a null map or missing key shows nothing.
     */
    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)
        if(AllDataWidgetAction.action != "VERIFYMANUALLY"){
            widgetConfiguration.otherResourcesMap?.get("popup.fiRuntimeError.label")
                ?.takeIf { it.isNotEmpty() }?.let {
                DialogUtils.showDialog(activity, "", it, DialogUtils.Status.UNKNOWN, null, true)
            }
        }
    }

    override fun next() {
        // call api and navigate to custom widget
        activity.showProgress()
        val aggregator = Aggregator(adapter)
        val apiValues = ApiValues.apiValues
        // This runs before convertMapToGetFiInfoRequest, so whatever it does to apiValues shows up
        // in the request.
        presendTransformation(apiValues)
        // Both !! operands must be set in cpConfigurationInternal before next is called, or this
        // throws a NullPointerException before any request is sent.
        val apiParams =
            apiValues.convertMapToGetFiInfoRequest(
                gson,
                cpConfigurationInternal.fdCustomerId!!,
                configurationManager.apiMetadataMap,
                getActiveWidgetList(),
                Crypto.RSA_TRANSFORMATION,
                cpConfigurationInternal.publicKey!!,
                base64Provider,
                aesBuilder,
                aggregator
            )
        FDLogger.d("TEMP_DEBUG", apiParams.toString())

        activity.blockUIForNetworkRequest(
            activity,
            null,
            false,
            cpRepository.updateCPApi(apiParams, Endpoint.GET_FIINFO)
        ,{
                // The network-error callback delegates to the shared handler and returns true.
                handleNetworkError(activity, cpRepository, it, "CPTransparentWidget")
                true
            }, {
                val response = it
                val componentDelta = response.componentDelta
                // A null componentDelta skips decryption and leaves the payload null, so it falls
                // into the failure branch below, just as an empty decrypted string does.
                val decryptedPayload =
                    componentDelta?.let { it1 -> aesBuilder.aesDecrypt(it1) }
                FDLogger.d("TEMP_DEBUG", "decryptedPayload received = ${decryptedPayload != null}")
                if (decryptedPayload.isNotNullAndNotEmpty()) {
                    handleFiInfoResponse(activity, cpRepository, decryptedPayload.toString(), response)
                } else {
                    handleErrorInSuccess(
                        response,
                        activity,
                        cpRepository,
                        "CPTransparentWidget"
                    )
                    // The failure is logged with the whole response serialized to JSON and tagged
                    // with the widget type, and sendLog then dispatches it.
                    CPServiceLogger.i(
                        getSDKErrorMessage(
                            null,
                            Gson().toJson(response)
                        ),
                        "${widgetConfiguration.type} - getfiinfo failed",
                        "${widgetConfiguration.type} - Failure"
                    )
                    CPServiceLogger.sendLog()
                }
            })
    }

    /**
     * Parses the decrypted JSON and routes on it. For example, with fiInfo holding A("bankLogin")
     * and B("other") and runtimeErrorFiId matching neither, invokeAllDataWidget gets two entries
     * and opens the bank list. If runtimeErrorFiId equals A's fiid, it goes to enrollment instead.
     * A non-success status or an empty list goes to the error handler.
     */
    private fun handleFiInfoResponse(
        activity: SDKActivity,
        cpRepository: CPRepository,
        decryptedPayload: String,
        response: CPSDKResponse
    ) {
        activity.dismissProgress()
        val fiInfoResponse = Gson().fromJson(decryptedPayload, GetFiInfoResponse::class.java)
        if (getStatus(fiInfoResponse.transactionStatusCode) == DialogUtils.Status.SUCCESS &&
            fiInfoResponse.fiInfo.isNotEmpty()
        ) {
            val isFIRuntimeErrorExist = fiInfoResponse.fiInfo.any {
                it.fiid == AllDataWidgetAction.runtimeErrorFiId
            }
            if (isFIRuntimeErrorExist || fiInfoResponse.fiInfo.none { it.sdkAction == "bankLogin" }) {
                navigateToEnrollment()
            } else {
                invokeAllDataWidget(fiInfoResponse)
            }
        } else {
            handleErrorInSuccess(
                response,
                activity,
                cpRepository,
                "CPTransparentWidget"
            )
        }
    }

    private fun navigateToEnrollment() {
        // The !! throws when mainScreenConfiguration or its widgets map is null.
        val isEnrollmentPresent =
            configurationManager.mainScreenConfiguration?.widgets!!.containsKey("CPKYCDetailsWidget")
        if (isEnrollmentPresent) {
            // This widget is popped first, so Back from the enrollment screen skips this screen.
            findNavController().popBackStack()
            // The "default" entry of navigationMap is used; a null or empty map, or a missing key,
            // falls back to the edit-account-details widget.
            val widgetName = widgetConfiguration.navigationMap?.takeIf { it.isNotEmpty() }
                ?.let { it["default"] } ?: "CPEnrollmentEditAccountDetailsWidget"
            findNavController().navigate(R.id.singleWidgetFragment, Bundle().apply {
                putString("WIDGET_ID", widgetName)
            })
        } else {
            // Without the KYC details widget, the base class's next decides where to go.
            super.next()
        }
    }

    /**
     * The caller has already checked that fiInfo is non-empty. One FI is deep-linked directly
     * through deepLinkingFiId, and two or more are handed to the bank list through bankList.
     * showPopup is set on both paths before navigating.
     */
    private fun invokeAllDataWidget(fiInfoResponse: GetFiInfoResponse) {
        AllDataWidgetAction.showPopup = true
        val widgetName: String
        if (fiInfoResponse.fiInfo.size == 1) {
            widgetName = "CPAllDataWidget"
            AllDataWidgetAction.deepLinkingFiId = fiInfoResponse.fiInfo[0].fiid
        } else {
            widgetName = "CPBankListWidget"
            AllDataWidgetAction.bankList = fiInfoResponse.fiInfo
        }
        findNavController().navigate(R.id.singleWidgetFragment, Bundle().apply {
            putString("WIDGET_ID", widgetName)
        })
    }

    override fun cancel() {
        activity.onBackPressed()
    }
}

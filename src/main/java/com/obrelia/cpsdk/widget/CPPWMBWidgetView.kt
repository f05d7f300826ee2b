/*
 * Runs a two-step online bank login through the PayWithMyBank view, then hands the chosen account
 * to an enrollment screen. initializeFromConfiguration stores the configuration and calls
 * initPWMBWidgetView, which sends an encrypted BANK_LOGIN request; when the decrypted reply holds
 * teleCheckDetails, they are flattened into the shared response map and loadPWMBView opens the
 * PayWithMyBank view with it. The view's onReturn callback passes its values to onPWMBReturn,
 * which sends a BANK_VALIDATE request, and the first account in that reply goes to
 * navigateToEnrollment. Both requests share apiMetadataMap, which is cleared and rebuilt before
 * the second one. The constructor also registers back-press and OAuth deep link listeners on the
 * activity.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.navigation.findNavController
import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.BankLoginResponse
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.CPDevConstant
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.OnlineBankLoginEstablishRequest
import com.obrelia.cpsdk.PWMB
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.addDefaultApiMetaMap
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.convertMapToCPSaveAccountRequest
import com.obrelia.cpsdk.destroyWebView
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.getWebView
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.utils.getValidPhoneNumber
import com.obrelia.cpsdk.utils.getValidPostalCode
import com.obrelia.sdk.di.koin
import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.github.wnameless.json.flattener.JsonFlattener
import com.google.gson.Gson
import com.paywithmybank.android.sdk.views.PayWithMyBankView

/**
 * Widget that runs the PayWithMyBank online bank login: it establishes the
 * session, shows the PayWithMyBank view, validates the returned transaction
 * and passes the account details on to the enrollment screen.
 */
class CPPWMBWidgetView(private val activity: SDKActivity) :
    BaseWidgetView(activity) {

    /**
     * Each dependency is resolved lazily from the Koin root scope on first use, so nothing is
     * looked up until a request is built.
     */
    private val cpRepository: CPRepository by lazy { koin.scopeRegistry.rootScope.get() }
    private val cpConfigurationInternal: CPConfigurationInternal by lazy { koin.scopeRegistry.rootScope.get() }
    private val base64Provider: Base64Provider by lazy { koin.scopeRegistry.rootScope.get() }
    private val aesBuilder: AesBuilder by lazy { koin.scopeRegistry.rootScope.get() }
    val gson: Gson by lazy { koin.scopeRegistry.rootScope.get() }

    /**
     * Filled by addDefaultApiMetaMap before each request and read by
     * convertMapToCPSaveAccountRequest; onPWMBReturn clears it so nothing from the login request
     * carries over.
     */
    private val apiMetadataMap: MutableMap<String, ApiMetadata> = mutableMapOf()
    /**
     * Starts empty and is replaced with the flattened teleCheckDetails of the login reply;
     * loadPWMBView then adds the env and metadata.urlScheme keys before passing it to establish.
     */
    private var response: MutableMap<String, String> = mutableMapOf()

    private val redirectUrl =
        "cpsdk://bank.oauth${cpConfigurationInternal.deepLinkPath}"

    companion object {
        private const val TYPE = "ACH"
        private const val DEFAULT_CALL_TYPE = "pwmb.getAll"
        private const val RETURN_URL = "msg://return"
    }

    init {
        // The layout must be inflated before findViewById can locate the PayWithMyBank view below.
        addView(View.inflate(context, R.layout.pwmb_layout, null))

        val paywithmybankWidget: PayWithMyBankView =
            findViewById(R.id.paywithmybankWidget)

        activity.setOnBackPressedListener(object :
            SDKActivity.OnBackPressedListener {
            override fun onBackPressed() {
                // The listener destroys the view's web view and then unregisters itself, so it
                // runs once per registration.
                paywithmybankWidget.getWebView()?.destroy()

                this@CPPWMBWidgetView.activity.setOnBackPressedListener(null)
            }
        })

        activity.setOnOAuthListener(object :
            SDKActivity.OnOAuthListener {
            override fun onOAuthCompleted(url: String) {

                FDLogger.d("TEMP_DEBUG", "Deeplink url = $url")

                // Only an exact match with redirectUrl lets the PayWithMyBank view continue to
                // account selection; any other deep link is logged and ignored.
                if (url == redirectUrl) {
                    paywithmybankWidget.proceedToChooseAccount()
                }
            }
        })
    }

    private fun initPWMBWidgetView() {

        val requestMap: MutableMap<String, String> = mutableMapOf()

        // The call type comes from the main screen configuration and falls back to
        // DEFAULT_CALL_TYPE when either level of that configuration is null.
        val aggregator =
            Aggregator(
                adapter,
                pwmb = PWMB(
                    TYPE,
                    callType = configurationManager.mainScreenConfiguration?.PWMB?.callType
                        ?: DEFAULT_CALL_TYPE,
                    returnUrl = RETURN_URL
                )
            )

        // requestMap is still empty here, so only the default metadata entries are added.
        requestMap.addDefaultApiMetaMap(apiMetadataMap)

        activity.showProgress()

        // Both !! operators throw NullPointerException if fdCustomerId or publicKey is null,
        // before any request is sent.
        val requestData =
            requestMap.convertMapToCPSaveAccountRequest(
                gson, cpConfigurationInternal.fdCustomerId!!, apiMetadataMap,
                activeWidgetList = configurationManager.mainScreenConfiguration?.widgets,
                algorithm = Crypto.RSA_TRANSFORMATION,
                publicKey = cpConfigurationInternal.publicKey!!,
                base64Provider = base64Provider,
                aesBuilder = aesBuilder,
                null,
                aggregator = aggregator
            )

        activity.blockUIForNetworkRequest(
            activity, null, false,
            cpRepository.updateCPApi(
                requestData, Endpoint.BANK_LOGIN
            ),
            { networkException ->
                handleNetworkError(
                    activity, cpRepository, networkException,
                    "CPEnrollmentTAndCWidget"
                )
                true
            },
            { aesResponse ->
                val decryptedPayload =
                    aesResponse.componentDelta?.let { aesBuilder.aesDecrypt(it) }

                FDLogger.d("TEMP_DEBUG", "decryptedPayload received = ${decryptedPayload != null}")

                // A null componentDelta and an empty decrypted string both go to the else branch.
                if (decryptedPayload.isNotNullAndNotEmpty()) {

                    val bankLoginResponse =
                        Gson().fromJson(
                            decryptedPayload,
                            BankLoginResponse::class.java
                        )

                    // The PayWithMyBank view is opened only when the reply carries
                    // teleCheckDetails; otherwise control falls through to postUrlUpdate.
                    bankLoginResponse?.teleCheckDetails?.apply {
                        takeIf { Gson().toJson(this).isNotNullAndNotEmpty() }
                            ?.let { teleCheckDetails ->

                                response =
                                    JsonFlattener
                                        .flattenAsMap(Gson().toJson(teleCheckDetails)) as MutableMap<String, String>

                                activity.dismissProgress()
                                loadPWMBView()
                                // Returning from the lambda here skips postUrlUpdate and the
                                // failure log below, so only the success path avoids logging.
                                return@blockUIForNetworkRequest
                            }

                    }
                    postUrlUpdate(
                        activity,
                        cpRepository,
                        decryptedPayload.toString(),
                        "CPEnrollmentTAndCWidget"
                    )

                } else {
                    handleErrorInSuccess(
                        aesResponse, activity, cpRepository,
                        "CPEnrollmentTAndCWidget"
                    )
                }

                // Reached on every path that did not open the PayWithMyBank view, whether the
                // payload was empty or lacked teleCheckDetails. For example, a type of "PWMB"
                // gives the step "PWMB - Establish failed".
                val error = widgetConfiguration.type + " - Failure"
                val step = widgetConfiguration.type + " - Establish failed"
                CPServiceLogger.i(
                    getSDKErrorMessage(
                        networkException = null,
                        response = Gson().toJson(aesResponse)
                    ), step, error
                )
                CPServiceLogger.sendLog()
            }
        )
    }


    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {

        this.widgetConfiguration = widgetConfiguration

        // The title changes only for a non-null, non-empty label.
        this.widgetConfiguration.label?.run {
            takeIf { isNotEmpty() }?.let { label ->
                activity.setTitle(label)
            }
        }

        initPWMBWidgetView()
    }

    private fun loadPWMBView() {

        // The view is set to sandbox only when the dev flag is on and the configured environment
        // differs from the production host string; otherwise no env key is added.
        if (CPDevConstant.IS_PWMB_SANDBOX &&
            !TextUtils.equals(cpConfigurationInternal.environment,
                "https://api.payeezy.com")) {
            response["env"] = "sandbox"
        }

        // The same redirectUrl is later matched in onOAuthCompleted, so the view's return deep
        // link and the listener stay in step.
        response["metadata.urlScheme"] = redirectUrl

        val payWithMyBank: PayWithMyBankView =
            findViewById(R.id.paywithmybankWidget)

        // establish returns a builder on which the return and cancel callbacks are chained. Both
        // callbacks destroy the web view before acting.
        payWithMyBank.establish(response)
            .onReturn { _, returnValues ->
                payWithMyBank.destroyWebView()
                FDLogger.d("PWMB onReturn", returnValues.toString())
                // The !! throws if the view reports null return values.
                onPWMBReturn(returnValues!!)
            }
            .onCancel { _, _ ->
                FDLogger.d("TEMP_DEBUG", "PWMB onBackPressed onCancel!!!")
                payWithMyBank.destroyWebView()
                // Cancelling takes the same back navigation as the hardware back button.
                activity.onBackPressed()
            }
    }

    private fun onPWMBReturn(response: Map<String, String>) {

        FDLogger.map("TEMP_DEBUG", response)

        // The transaction id is stored both in this widget's formData and in the shared ApiValues
        // map, where later widgets can read it.
        formData["onlineBankTransactionId"] = response["transactionId"]
        ApiValues.apiValues["onlineBankTransactionId"] =
            response["transactionId"]

        val requestMap: MutableMap<String, String?> = mutableMapOf()

        requestMap["onlineBankTransactionId"] = response["transactionId"]
        requestMap["callType"] =
            configurationManager.mainScreenConfiguration?.PWMB?.callType
                ?: DEFAULT_CALL_TYPE
        requestMap["requestSignature"] = response["requestSignature"]
        requestMap["merchantReference"] = response["merchantReference"]
        requestMap["status"] = response["status"]
        requestMap["returnUrl"] = RETURN_URL
        requestMap["panel"] = response["panel"]
        // The dotted keys read here are flattened paths from the view's return values, e.g.
        // payment.paymentType.
        requestMap["paymentType"] = response["payment.paymentType"]
        requestMap["paymentProviderType"] = response["payment.paymentProvider.type"]
        requestMap["paymentAccountVerified"] = response["payment.account.verified"]
        // The login request carried an Aggregator but sets no oblTransactionType entry, whereas
        // this validate request sets oblTransactionType to "1".
        requestMap["oblTransactionType"] = "1"

        // Cleared first so metadata from the login request does not leak into the validate
        // request.
        apiMetadataMap.clear()
        (requestMap as Map<String, String>).addDefaultApiMetaMap(apiMetadataMap)

        // Online Bank Login apiCall requires this to add on to the request
        apiMetadataMap["onlineBankTransactionId"] =
            ApiMetadata(payloadPath = "userIdentificationDetails")

        activity.showProgress()

        // Unlike the login request, no aggregator is passed here.
        val requestData =
            (requestMap as Map<String, String>).convertMapToCPSaveAccountRequest(
                gson, cpConfigurationInternal.fdCustomerId!!, apiMetadataMap,
                activeWidgetList = configurationManager.mainScreenConfiguration?.widgets,
                algorithm = Crypto.RSA_TRANSFORMATION,
                publicKey = cpConfigurationInternal.publicKey!!,
                base64Provider = base64Provider,
                aesBuilder = aesBuilder,
                null
            )

        activity.blockUIForNetworkRequest(
            activity, null, false,
            cpRepository.updateCPApi(
                requestData, Endpoint.BANK_VALIDATE
            ),
            { networkException ->
                handleNetworkError(
                    activity, cpRepository, networkException,
                    "CPEnrollmentTAndCWidget"
                )
                true
            },
            { aesResponse ->
                val decryptedPayload =
                    aesResponse.componentDelta?.let { aesBuilder.aesDecrypt(it) }

                FDLogger.d("TEMP_DEBUG", "decryptedPayload received = ${decryptedPayload != null}")

                if      (decryptedPayload.isNotNullAndNotEmpty()) {

                    val bankLoginResponse =
                        Gson().fromJson(
                            decryptedPayload,
                            OnlineBankLoginEstablishRequest::class.java
                        )

                    bankLoginResponse?.account?.apply {
                        // Continues only when the reply has at least one account and the first
                        // entry is non-null; only that first account is used.
                        takeIf { size() > 0 && get(0) != null }?.let {
                            activity.dismissProgress()

                            // Flattening produces dotted keys such as
                            // userIdentificationDetails.accountNumber, which navigateToEnrollment
                            // reads.
                            val accountData =
                                JsonFlattener.flattenAsMap(Gson().toJson(
                                    bankLoginResponse.account.get(0)))

                            navigateToEnrollment(accountData as MutableMap<String, String>)
                            // Success leaves here, so postUrlUpdate and the validate failure log
                            // run only when no usable account came back.
                            return@blockUIForNetworkRequest
                        }

                    }
                    postUrlUpdate(
                        activity,
                        cpRepository,
                        decryptedPayload.toString(),
                        "CPEnrollmentTAndCWidget"
                    )

                } else {
                    handleErrorInSuccess(
                        aesResponse, activity, cpRepository,
                        "CPEnrollmentTAndCWidget"
                    )
                }

                val error = widgetConfiguration.type + " - Failure"
                // Same logging as the login step, but labelled "Validate failed".
                val step = widgetConfiguration.type + " - Validate failed"
                CPServiceLogger.i(
                    getSDKErrorMessage(
                        networkException = null,
                        response = Gson().toJson(aesResponse)
                    ), step, error
                )
                CPServiceLogger.sendLog()
            }
        )

    }

    private fun onPWMBCancel(payWithMyBank: PayWithMyBankView,
                             response: Map<String, String>) {

        // Ignores both arguments and only triggers back navigation.
        activity.onBackPressed()
    }

    /**
     * Navigates to edit enrollment screen
     */
    private fun navigateToEnrollment(
        results: MutableMap<String, String>) {

        // Missing keys in results put null values into formData.
        formData["accountNumber"] =
            results["userIdentificationDetails.accountNumber"]
        formData["routingNumber"] =
            results["userIdentificationDetails.routingNumber"]

        formData["firstName"] =
            results["userDetails.firstName"]
        formData["lastName"] =
            results["userDetails.lastName"]
        formData["email"] =
            results["userDetails.email"]

        formData["street"] =
            results["userAddressDetails.street"]
        formData["city"] =
            results["userAddressDetails.city"]
        formData["state"] =
            results["userAddressDetails.state"]

        val postalCode =
            results["userAddressDetails.postalCode"]
        // The raw postal code goes through getValidPostalCode before it is stored.
        formData["postalCode"] =
            getValidPostalCode(postalCode)

        val phoneNumber =
            results["userPhone[0].number"]
        // Phone fields are written only when a number exists; the type defaults to "MOBILE" when
        // absent.
        if (phoneNumber.isNotNullAndNotEmpty()){
            formData["userPhone[0].number"] =
                getValidPhoneNumber(phoneNumber)

            formData["userPhone[0].type"] =
                results["userPhone[0].type"] ?: "MOBILE"
        }

        // This widget is popped from the back stack first, so back from the enrollment screen does
        // not return here.
        findNavController().popBackStack()

        val navigationMap: Map<String, String>? =
            widgetConfiguration.navigationMap

        // With a navigationMap of {"default": "W"} the target is "W"; a null or empty map, or one
        // with no "default" key, gives CPEnrollmentEditAccountDetailsWidget.
        val widgetId =
            if (!navigationMap.isNullOrEmpty()) {
                navigationMap["default"]
                    ?: "CPEnrollmentEditAccountDetailsWidget"
            } else {
                "CPEnrollmentEditAccountDetailsWidget"
            }

        // The target fragment reads which widget to show from the WIDGET_ID bundle argument.
        findNavController().navigate(
            com.obrelia.sdk.R.id.singleWidgetFragment,
            Bundle().apply { putString("WIDGET_ID", widgetId) }
        )

    }

}

/*
 * Shows an embedded account-linking web page, collects its result and sends the user on to the
 * next widget. When the widget configuration arrives, the use case is read from the navigation
 * map. Then either a stored aggregator key is reused as the session id, or an encrypted bank-login
 * request is sent and its decrypted, flattened answer becomes the parameter map. That map,
 * together with the page address and redirect, is passed to establish on the web view. Its return,
 * cancel and error callbacks lead either to alert resolution (relink and ACH use cases) or to
 * enrollment. On the enrollment path, an encrypted validate request copies the account's fields
 * into formData and ApiValues before navigating. Shared state lives in UseCases.currentUseCase,
 * AllDataWidgetAction, formData, ApiValues and the response map.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.AllDataSessionId
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.BankLoginResponse
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.CPDevConstant
import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.OnlineBankLoginEstablishRequest
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.UseCases
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.addDefaultApiMetaMap
import com.obrelia.cpsdk.convertMapToCPGuestValidateAccountRequest
import com.obrelia.cpsdk.convertMapToCPSaveAccountRequest
import com.obrelia.cpsdk.destroyWebView
import com.obrelia.cpsdk.getCPSDKResponse
import com.obrelia.cpsdk.getErrorJson
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.cpsdk.getWebView
import com.obrelia.cpsdk.handleErrorInSuccess
import com.obrelia.cpsdk.handleNetworkError
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.cpsdk.showSDKStatusAlert
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.cpsdk.utils.getValidPhoneNumber
import com.obrelia.cpsdk.utils.getValidPostalCode
import com.obrelia.sdk.di.getKoin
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

/**
 * Created with the hosting SDKActivity, which supplies progress display, the title, the back-press
 * hook and the lifecycle for network calls.
 */
internal class CPAllDataWidgetView(private val activity: SDKActivity) : BaseWidgetView(activity) {
    companion object {
        private const val PRODUCTION_URL = "https://ais-ui.provider.example/alldata"
        private const val TEST_URL = "https://ais-ui-uat.provider.example/alldata"
        private const val PROD_ALERT_RESOLUTION_URL = "https://alldata.provider.example/PFM_UI/widgets/base/addaccounts/alerts/resolveAlertWidget.iface"
        private const val TEST_ALERT_RESOLUTION_URL = "https://aggqa.alldata.provider.example/PFM_UI/widgets/base/addaccounts/alerts/resolveAlertWidget.iface"
    }


    /**
     * Collaborators are fetched lazily from Koin, so none is resolved until first use.
     */
    private val cpRepository: CPRepository by lazy { getKoin().get<CPRepository>() }
    private val cpConfigurationInternal: CPConfigurationInternal by lazy { getKoin().get<CPConfigurationInternal>() }
    private val base64Provider: Base64Provider by lazy { getKoin().get<Base64Provider>() }
    private val aesBuilder: AesBuilder by lazy { getKoin().get<AesBuilder>() }
    val gson: Gson by lazy { getKoin().get<Gson>() }
    /**
     * Injected string map; only its "PaymentResponse" entry is read, when an alert-resolution flow
     * is cancelled.
     */
    private val dataMap: Map<String, String> by lazy { getKoin().get<Map<String, String>>() }

    /**
     * Filled by addDefaultApiMetaMap and passed into the save-account requests; onBankLoginReturn
     * clears and refills it before validating.
     */
    private val apiMetadataMap = mutableMapOf<String, ApiMetadata>()

    /**
     * Built during construction from deepLinkPath, so CPConfigurationInternal must already be in
     * Koin when this view is created.
     */
    private val redirectUrl = "cpsdk://bank.oauth${cpConfigurationInternal.deepLinkPath}"

    /**
     * Runs before the response property below is initialised, so nothing called from here may
     * touch response.
     */
    init {
        initView()
        // Destroys the AllData web view when back is pressed and then removes this listener
        activity.setOnBackPressedListener(object : SDKActivity.OnBackPressedListener{
            override fun onBackPressed() {
                // Depends on initView having already inflated the layout, and on that id being a
                // ViewGroup, or the cast fails.
                val allDataWebView: View = findViewById(R.id.allDataWebView)

                getWebView(allDataWebView as ViewGroup)?.destroy()

                activity.setOnBackPressedListener(null)
            }

        })


    }

    /**
     * Parameter map handed to the web view's establish call. Besides the page parameters, its
     * "aggregator.allDataSessionID" entry carries the session id into the later validate requests
     * and into formData.
     */
    private var response = mutableMapOf<String, String>()

    /**
     * Progress is shown each time the view attaches. Only the validate success paths below dismiss
     * it directly.
     */
    override fun onAttachedToWindow() {
        activity.showProgress()
        super.onAttachedToWindow()
    }

    private fun initView() {
        // The layout is inflated without a parent and then added, so it gets this view group's
        // default layout params.
        View.inflate(context, R.layout.alldata_layout, null)?.also { inflatedView ->
            addView(inflatedView)
        }
    }

    /**
     * Reads UseCases.currentUseCase, so initializeFromConfiguration must set it before calling
     * this method.
     */
    private fun initAllDataWidgetView() {
        val map = mutableMapOf<String, String>()

        // Fills apiMetadataMap, which the request below reads; the local map itself is only the
        // receiver.
        map.addDefaultApiMetaMap(apiMetadataMap)


        // A non-empty aggregatorKey skips the bank-login call entirely: it becomes the session id
        // and the page loads at once.
        if(cpConfigurationInternal.aggregatorKey?.isNotNullAndNotEmpty() == true) {
            response["aggregator.allDataSessionID"] = cpConfigurationInternal.aggregatorKey!!

            loadAllDataWebView()
        } else {
            // The request is built from an empty map apart from default metadata. An fdCustomerId
            // that is null or empty is sent as null, and publicKey must be non-null or this
            // throws.
            val createTagUseCaseRequest = map.convertMapToCPSaveAccountRequest(
                gson = gson,
                fdCustomerId = cpConfigurationInternal.fdCustomerId?.takeIf { it.isNotNullAndNotEmpty() },
                apiMetadata = apiMetadataMap,
                activeWidgetList = configurationManager.mainScreenConfiguration?.widgets,
                algorithm = Crypto.RSA_TRANSFORMATION,
                publicKey = cpConfigurationInternal.publicKey!!,
                base64Provider = base64Provider,
                aesBuilder = aesBuilder,
                null,
                aggregator = Aggregator(
                    name = adapter,
                    allDataCP = if (UseCases.currentUseCase in listOf("RelinkAccount", "ACHPurchase", "ACHAuthorize")) true else null
                )
            )
            // Network exceptions go to handleNetworkError, and the handler returns true.
            activity.blockUIForNetworkRequest(
                lifecycleOwner = activity,
                null,
                showDeveloperError = false,
                mutableLiveData = cpRepository.updateCPApi(createTagUseCaseRequest, Endpoint.BANK_LOGIN),
                handleNetworkException = {
                    handleNetworkError(activity, cpRepository, it, "CPEnrollmentTAndCWidget")
                    return@blockUIForNetworkRequest true
                }, success = {
                    val decryptedPayload = it.componentDelta?.let { componentDelta -> aesBuilder.aesDecrypt(componentDelta) }
                    FDLogger.d("TEMP_DEBUG", "decryptedPayload length = ${decryptedPayload?.length}")

                    if (decryptedPayload.isNotNullAndNotEmpty()) {
                        // A transactionStatus of "error" in any letter case uppercases to "ERROR"
                        // and is discarded as null. A missing status is kept, because null !=
                        // "ERROR".
                        val bankLoginResponse = Gson().fromJson(decryptedPayload, BankLoginResponse::class.java)
                                ?.takeIf { bankLoginResponse: BankLoginResponse -> bankLoginResponse.transactionStatus?.uppercase() != "ERROR" }
                        if (bankLoginResponse != null) {
                            // Replaces response wholesale with the flattened response, so nested
                            // fields become dotted keys such as "aggregator.allDataSessionID", the
                            // key read later as the session id.
                            response = JsonFlattener.flattenAsMap(Gson().toJson(bankLoginResponse)) as MutableMap<String, String>
                            loadAllDataWebView()
                            // Success returns early; every other branch falls through to the
                            // failure log below.
                            return@blockUIForNetworkRequest
                        } else {
                            // An ERROR status, or a payload that parses to null, is handed to
                            // postUrlUpdate as the raw decrypted text.
                            postUrlUpdate(activity, cpRepository, decryptedPayload.toString(), widgetName = "CPEnrollmentTAndCWidget")
                        }
                    } else {
                        // An empty or missing componentDelta is treated as an error reported
                        // inside a successful reply.
                        handleErrorInSuccess(it, activity, cpRepository, widgetName = "CPEnrollmentTAndCWidget")
                    }
                    CPServiceLogger.i(getSDKErrorMessage(null, Gson().toJson(it)), "${widgetConfiguration.type} - Establish failed", "${widgetConfiguration.type} - ${UseCases.currentUseCase ?: "BankOnly"} - Failure")
                    CPServiceLogger.sendLog()
                })
        }
    }


    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        this.widgetConfiguration = widgetConfiguration
        (widgetConfiguration.label?.takeIf { it.isNotEmpty() })?.let { title ->
            activity.setTitle(title)
        }
        // Set to null when the navigation map is missing, empty or has no "usecase" key. Later
        // branches then fall to their default cases, and log labels say "BankOnly".
        UseCases.currentUseCase = (widgetConfiguration.navigationMap?.takeIf { it.isNotEmpty() })?.let { map ->
            map["usecase"]
        }
        // Must follow the use-case assignment, because the request and the web-view parameters
        // both depend on it.
        initAllDataWidgetView()
    }

    private fun loadAllDataWebView() {
        // getUrl and redirectUrl are written on each load, on top of whatever response already
        // holds.
        response["url"] = getUrl()
        response["app_redirect_url"] = redirectUrl

        // The three alert use cases ask the page for its alert-resolution mode. With a null use
        // case, no extra keys are added.
        UseCases.currentUseCase?.let {
            when (it) {
                "RelinkAccount" -> {
                    response["pg"] = "resolveAlert"
                }
                "ACHAuthorize" -> {
                    response["pg"] = "resolveAlert"
                }
                "ACHPurchase" -> {
                    response["pg"] = "resolveAlert"
                }
                "StreamLinedEnrollment" -> {
                    // The deep-link institution id is used once and cleared, so a later load does
                    // not preselect it again.
                    AllDataWidgetAction.deepLinkingFiId?.let { deepLinkingFiId ->
                        response["fi_id"] = deepLinkingFiId
                        AllDataWidgetAction.deepLinkingFiId = null
                    }
                    // The flag is reset before the dialog is shown, so the popup appears at most
                    // once. If the label resource is absent or empty, nothing is shown, but the
                    // flag is still cleared.
                    if (AllDataWidgetAction.showPopup) {
                        AllDataWidgetAction.showPopup = false
                        widgetConfiguration.otherResourcesMap?.get("popup.forwardFi.label")?.takeIf { it.isNotEmpty() }?.let { dialogMessage ->
                            DialogUtils.showDialog(activity, "", dialogMessage, DialogUtils.Status.UNKNOWN)
                        }
                    }
                }
            }
        }

        FDLogger.d("AllData establish", "$response")
        val view: AllDataWebView = findViewById(R.id.allDataWebView)

        // Each callback destroys the web view before acting, so the page cannot fire a second
        // callback into later navigation.
        view.establish(response).onReturn(object : AllDataCallback<AllData?, Map<String, String>> {
            override fun handle(allData: AllData?, result: Map<String, String>) {
                destroyWebView(view)
                FDLogger.d("AllData onReturn", "$result")
                onAllDataReturn(result)

            }
        }).onCancel(object : AllDataCallback<AllData?, Map<String, String>> {
            // For the three alert use cases, a cancel is routed like a return, so the action in
            // result still decides what happens. Any other use case just goes back.
            override fun handle(allData: AllData?, result: Map<String, String>) {
                FDLogger.d("TEMP_DEBUG", "AllData onBackPressed onCancel!!!")
                FDLogger.d("TEMP_DEBUG", "AllData onBackPressed onCancel!!!$result")
                destroyWebView(view)
                when (UseCases.currentUseCase) {
                    "RelinkAccount",
                    "ACHPurchase",
                    "ACHAuthorize",
                        -> onAllDataReturn(result)
                    else -> activity.onBackPressed()
                }

            }
        }).onError(object : AllDataCallback<AllData?, Map<String, String>> {
            override fun handle(allData: AllData?, result: Map<String, String>) {
                destroyWebView(view)
                FDLogger.d("AllData onError", "$result")
                onAllDataError(result)
            }
        })
    }

    /**
     * The sandbox flag picks between the test and production page addresses.
     */
    private fun getUrl(): String {
        return if (CPDevConstant.IS_PWMB_SANDBOX) {
            TEST_URL
        } else {
            PRODUCTION_URL
        }
    }

    /**
     * Uses the action that onAllDataReturn stored. If no action is stored, the result is reported
     * through onAllDataError instead of navigating.
     */
    private fun onAlertResolutionReturn(result: Map<String, String>?) {
        FDLogger.map("TEMP_DEBUG", result)
        AllDataWidgetAction.action?.let { action ->

            formData["fdAccountID"]?.let { fdAccountId ->
                ApiValues.apiValues["fdAccountID"] = fdAccountId
            }
            // CANCEL and SELECTNEWINSTITUTION return without navigating. DELETE, SUBMIT and any
            // other non-null action fall through to the pop-and-navigate below.
            when (action) {
                "CANCEL" -> {
                    FDLogger.d("TEMP_DEBUG", "AllData onCancel!!!")
                    // A stored payment response is replayed through postUrlUpdate; without one,
                    // the cancel simply goes back.
                    if (dataMap["PaymentResponse"].isNotNullAndNotEmpty()) {
                        postUrlUpdate(activity, cpRepository, dataMap["PaymentResponse"]!!, widgetName = "CPACHPurchaseWidget")

                    } else {
                        activity.onBackPressed()
                    }
                    return
                }
                "DELETE" -> {
                    // The same reason is written to both formData and ApiValues, so the next
                    // widget and later API calls see it.
                    formData["reason"] = "User deleted relink account"
                    ApiValues.apiValues["reason"] = "User deleted relink account"
                }
                "SELECTNEWINSTITUTION" -> {
                    FDLogger.d("TEMP_DEBUG", "AllData SelectNewInstitution onCancel!!!")
                    activity.onBackPressed()
                    return
                }
                "SUBMIT" -> {
                    // May store null if response never received a session id under that key.
                    formData["allDataSessionID"] = response["aggregator.allDataSessionID"]
                    ApiValues.apiValues["allDataSessionID"] = response["aggregator.allDataSessionID"]
                }
            }

            // The current entry is popped before navigating, so back from the next widget does not
            // return to this web page.
            findNavController().popBackStack()

            findNavController().navigate(
                com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
                    // ACHPurchase and ACHAuthorize always go to CPTransparentWidget. RelinkAccount
                    // uses the navigation map's "default", or CPEnrollmentEditAccountDetailsWidget
                    // when the map is empty or lacks that key.
                    putString(
                        "WIDGET_ID",
                        if (UseCases.currentUseCase in listOf("ACHPurchase", "ACHAuthorize")) "CPTransparentWidget" else widgetConfiguration.navigationMap?.takeIf { map: Map<String, String> -> map.isNotEmpty() }?.get("default")
                            ?: "CPEnrollmentEditAccountDetailsWidget"
                    )
                }
            )
        } ?: run {
            onAllDataError(result)
        }
    }

    /**
     * The values are stored in AllDataWidgetAction so the routing methods can read them. The
     * action is uppercased, so "submit" matches "SUBMIT", and a null result clears all three
     * fields to null.
     */
    internal fun onAllDataReturn(result: Map<String, String>?) {
        AllDataWidgetAction.action = result?.get("action")?.uppercase()
        AllDataWidgetAction.errorCode = result?.get("errorCode")
        AllDataWidgetAction.runtimeErrorFiId = result?.get("FIID")

        when (UseCases.currentUseCase) {
            "RelinkAccount",
            "ACHPurchase",
            "ACHAuthorize",
                -> onAlertResolutionReturn(result)
            else -> onEnrollmentReturn(result)
        }
    }

    /**
     * The error code is stored and then logged, and it is also put into the status alert's error
     * JSON; a null result leaves it null.
     */
    internal fun onAllDataError(result: Map<String, String>?) {
        AllDataWidgetAction.errorCode = result?.get("errorCode")
        CPServiceLogger.i(result.toString(), "All Data Error", "${widgetConfiguration.type} - ${UseCases.currentUseCase ?: "BankOnly"} - Failure")
        CPServiceLogger.sendLog()
        showSDKStatusAlert(activity, getCPSDKResponse(CPSDKErrorCode.ALLDATA_WIDGET_FAILED.getErrorJson(null, AllDataWidgetAction.errorCode)), "CPAllDataWidget")
    }

    /**
     * The manual path wins when the action is VERIFYMANUALLY or INACTIVEFI, or when both an error
     * code and an FIID came back. For example, an errorCode with an empty FIID still goes to bank
     * login. SUBMIT and every other action end in onBankLoginReturn.
     */
    private fun onEnrollmentReturn(result: Map<String, String>?) {
        when {
            AllDataWidgetAction.action == "VERIFYMANUALLY"
                    || AllDataWidgetAction.action == "INACTIVEFI"
                    || (AllDataWidgetAction.errorCode.isNotNullAndNotEmpty()
                    && AllDataWidgetAction.runtimeErrorFiId.isNotNullAndNotEmpty()) -> onManualReturn()
            AllDataWidgetAction.action == "SUBMIT" -> onBankLoginReturn(result)
            else -> onBankLoginReturn(result)
        }
    }

    /**
     * Pops this widget and opens the manual-verification widget in its place.
     */
    private fun onManualReturn() {
        findNavController().popBackStack()
        findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", "CPVerifyManuallyWidget") })
    }

    /**
     * The session id is copied into formData and ApiValues first, so that both validate request
     * builders and later widgets can read it.
     */
    private fun onBankLoginReturn(result: Map<String, String>?) {
        FDLogger.map("TEMP_DEBUG", result)
        formData["allDataSessionID"] = response["aggregator.allDataSessionID"]
        ApiValues.apiValues["allDataSessionID"] = response["aggregator.allDataSessionID"]
        val map = mutableMapOf<String, String>()
        // Clears and refills the metadata map so the validate request gets fresh defaults rather
        // than those from the earlier bank-login request.
        apiMetadataMap.clear()
        map.addDefaultApiMetaMap(apiMetadataMap)

        // StreamLinedEnrollment navigates straight on without a validate call. Otherwise, a
        // non-empty fdCustomerId selects the customer validate and anything else selects the guest
        // validate.
        if (UseCases.currentUseCase == "StreamLinedEnrollment") {
            navigateToEnrollment()
        } else {
            cpConfigurationInternal.fdCustomerId?.takeIf { it.isNotNullAndNotEmpty() }?.let {
                //If FDCustomer Id is already available
                performValidateRequest()
            } ?: run {
                //If FD Customer Id doesn't exists
                performGuestValidateRequest()
            }
        }
    }

    /**
     * The guest variant builds its request from formData with no customer id or metadata, and
     * sends the same session id in the aggregator.
     */
    private fun performGuestValidateRequest() {
        activity.showProgress()
        val cpSaveAccountRequest = (formData as Map<String, String>).convertMapToCPGuestValidateAccountRequest(
            gson = gson,
            algorithm = Crypto.RSA_TRANSFORMATION,
            publicKey = cpConfigurationInternal.publicKey!!,
            base64Provider = base64Provider,
            aesBuilder = aesBuilder,
            aggregator = Aggregator(
                name = adapter,
                allDataSessionId = AllDataSessionId(allDataSessionId = response["aggregator.allDataSessionID"])
            )
        )
        // Network exceptions go to handleNetworkError and the handler returns true; on failure
        // paths, progress is left to those handlers.
        activity.blockUIForNetworkRequest(
            lifecycleOwner = activity,
            null,
            showDeveloperError = false,
            mutableLiveData = cpRepository.updateCPApi(cpSaveAccountRequest, Endpoint.BANK_VALIDATE),
            handleNetworkException = {
                handleNetworkError(activity, cpRepository, it, "CPEnrollmentTAndCWidget")
                return@blockUIForNetworkRequest true
            }, success = {
                val decryptedPayload = it.componentDelta?.let { componentDelta -> aesBuilder.aesDecrypt(componentDelta) }
                FDLogger.d("TEMP_DEBUG", "decryptedPayload length = ${decryptedPayload?.length}")

                if (decryptedPayload.isNotNullAndNotEmpty()) {
                    val request = Gson().fromJson(decryptedPayload, OnlineBankLoginEstablishRequest::class.java)
                    val account = request?.account
                    // Success needs at least one account whose first entry is non-null. Otherwise
                    // the decrypted text is handed to postUrlUpdate and the failure is logged.
                    if (account == null || account.size() <= 0 || account[0] == null) {
                        postUrlUpdate(activity, cpRepository, decryptedPayload.toString(), widgetName = "CPEnrollmentTAndCWidget")

                    } else {
                        activity.dismissProgress()

                        // Only the first account is used, flattened into dotted keys such as
                        // "userIdentificationDetails.accountNumber".
                        val flatJson = JsonFlattener.flattenAsMap(Gson().toJson(request.account!![0])) as MutableMap<String, String>

                        handleValidateSuccess(flatJson, request.aggregator?.aggregatorTransactionId)
                        return@blockUIForNetworkRequest
                    }
                } else {
                    handleErrorInSuccess(it, activity, cpRepository, widgetName = "CPEnrollmentTAndCWidget")
                }
                CPServiceLogger.i(getSDKErrorMessage(null, Gson().toJson(it)), "${widgetConfiguration.type} - Validate failed", "${widgetConfiguration.type} - ${UseCases.currentUseCase ?: "GuestCheckout"} - Failure")
                CPServiceLogger.sendLog()
            })
    }

    /**
     * Same flow as the guest validate, but the request also carries the customer id, the refreshed
     * metadata and the active widget list.
     */
    private fun performValidateRequest() {
        activity.showProgress()
        val cpSaveAccountRequest = (formData as Map<String, String>).convertMapToCPSaveAccountRequest(
            gson = gson,
            fdCustomerId = cpConfigurationInternal.fdCustomerId?.takeIf { it.isNotNullAndNotEmpty() },
            apiMetadata = apiMetadataMap,
            activeWidgetList = configurationManager.mainScreenConfiguration?.widgets,
            algorithm = Crypto.RSA_TRANSFORMATION,
            publicKey = cpConfigurationInternal.publicKey!!,
            base64Provider = base64Provider,
            aesBuilder = aesBuilder,
            null,
            aggregator = Aggregator(
                name = adapter,
                allDataSessionId = AllDataSessionId(allDataSessionId = response["aggregator.allDataSessionID"])
            )
        )
        activity.blockUIForNetworkRequest(
                lifecycleOwner = activity,
                null,
                showDeveloperError = false,
                mutableLiveData = cpRepository.updateCPApi(cpSaveAccountRequest, Endpoint.BANK_VALIDATE),
                handleNetworkException = {
                    handleNetworkError(activity, cpRepository, it, "CPEnrollmentTAndCWidget")
                    return@blockUIForNetworkRequest true
                }, success = {
                    val decryptedPayload = it.componentDelta?.let { componentDelta -> aesBuilder.aesDecrypt(componentDelta) }
                    FDLogger.d("TEMP_DEBUG", "decryptedPayload length = ${decryptedPayload?.length}")

                    if (decryptedPayload.isNotNullAndNotEmpty()) {
                        val request = Gson().fromJson(decryptedPayload, OnlineBankLoginEstablishRequest::class.java)
                        val account = request?.account
                        // The same first-account rule applies here: a missing, empty or
                        // null-headed list counts as a failure.
                        if (account == null || account.size() <= 0 || account[0] == null) {
                            postUrlUpdate(activity, cpRepository, decryptedPayload.toString(), widgetName = "CPEnrollmentTAndCWidget")

                        } else {
                            activity.dismissProgress()

                            val flatJson = JsonFlattener.flattenAsMap(Gson().toJson(request.account!![0])) as MutableMap<String, String>

                            handleValidateSuccess(flatJson, request.aggregator?.aggregatorTransactionId)
                            return@blockUIForNetworkRequest
                        }
                    } else {
                        handleErrorInSuccess(it, activity, cpRepository, widgetName = "CPEnrollmentTAndCWidget")
                    }
                    CPServiceLogger.i(getSDKErrorMessage(null, Gson().toJson(it)), "${widgetConfiguration.type} - Validate failed", "${widgetConfiguration.type} - ${UseCases.currentUseCase ?: "BankOnly"} - Failure")
                    CPServiceLogger.sendLog()
                })

    }

    /**
     * The transaction id and the routing and account numbers are always written, null included.
     * The account type is written only when present, so a missing one keeps any earlier value.
     */
    private fun handleValidateSuccess(flatJson: Map<String, String>, aggregatorTransactionId: String?) {
        ApiValues.apiValues["aggregatorTransactionId"] = aggregatorTransactionId
        formData["aggregatorTransactionId"] = aggregatorTransactionId
        ApiValues.apiValues["routingNumber"] = flatJson["userIdentificationDetails.routingNumber"]
        ApiValues.apiValues["accountNumber"] = flatJson["userIdentificationDetails.accountNumber"]
        flatJson["userIdentificationDetails.accountType"]?.let {
            ApiValues.apiValues["accountType"] = it
        }
        FDLogger.d("Before change", "$formData")
        // StreamLinedEnrollment copies only a fixed set of bank fields. The optional ones are
        // copied only when present, so earlier formData values survive.
        if (UseCases.currentUseCase == "StreamLinedEnrollment") {
            formData["accountNumber"] = flatJson["userIdentificationDetails.accountNumber"]
            formData["routingNumber"] = flatJson["userIdentificationDetails.routingNumber"]
            flatJson["userIdentificationDetails.bankName"]?.let {
                formData["bankName"] = it
            }
            flatJson["userIdentificationDetails.bankNickName"]?.let {
                formData["bankNickName"] = it
            }
            flatJson["userIdentificationDetails.bankAccountActualLastFour"]?.let {
                formData["bankAccountActualLastFour"] = it
            }
            flatJson["userIdentificationDetails.accountType"]?.let {
                formData["accountType"] = it
            }

        } else {
            // Every other use case copies all flattened entries into formData. Each entry is
            // wrapped in its own try, so a failing entry is logged and skipped while the rest
            // continue.
            flatJson.forEach { matchedApiPair ->
                try {
                    var matchedKey = matchedApiPair.key
                    var matchedValue = matchedApiPair.value

                    // Indexed keys such as "userPhone[0].number" are kept whole, others drop their prefix
                    if (Regex("\\[[0-9]+\\]").containsMatchIn(matchedKey)) {
                        // The first phone number is normalised. A phone type is added only when
                        // formData has none: the response's type if present, otherwise "MOBILE".
                        if (matchedKey == "userPhone[0].number" && matchedValue.isNotNullAndNotEmpty()) {
                            matchedValue = getValidPhoneNumber(matchedValue)
                            if (formData["userPhone[0].type"]?.isNotEmpty() != true) {
                                formData["userPhone[0].type"] = flatJson["userPhone[0].type"] ?: "MOBILE"
                            }
                        }
                    } else {
                        // Only the second dotted segment is kept. For example,
                        // "userIdentificationDetails.postalCode" becomes "postalCode" and then
                        // goes through getValidPostalCode. A key with no dot throws here and is
                        // skipped by the catch.
                        matchedKey = matchedKey.split(".")[1]
                        if (matchedKey == "postalCode") {
                            matchedValue = getValidPostalCode(matchedValue)
                        }
                    }
                    // Indexed keys such as "userPhone[0].number" are stored whole; entries that
                    // reduce to the same segment overwrite one another.
                    formData[matchedKey] = matchedValue
                } catch (e: Exception) {
                    FDLogger.e("TEMP_DEBUG", e.message)
                }
            }
        }
        FDLogger.d("After change", "$formData")

        navigateToEnrollment()
    }

    /**
     * Pops this widget, then opens the first target that the main screen configuration contains:
     * the navigation map's "default" (or the edit-details widget when absent), then
     * CPTransparentWidget, then the edit-details widget. mainScreenConfiguration must be non-null
     * here.
     */
    private fun navigateToEnrollment() {
        findNavController().popBackStack()

        val viewId = widgetConfiguration.navigationMap?.takeIf { navigationMap -> navigationMap.isNotEmpty() }?.let { navigationMap ->
            navigationMap["default"]
        } ?: "CPEnrollmentEditAccountDetailsWidget"

        if (configurationManager.mainScreenConfiguration!!.widgets.containsKey(viewId)) {
            findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", viewId) })
        } else if (configurationManager.mainScreenConfiguration!!.widgets.containsKey("CPTransparentWidget")) {
            findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", "CPTransparentWidget") })
        } else {
            findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", "CPEnrollmentEditAccountDetailsWidget") })
        }

    }


}

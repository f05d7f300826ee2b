/*
 * Sends a widget's collected form values to the server once device profiling has finished. next()
 * shows progress, starts profiling through doThreatMetrixProfiling, and observes the event it
 * returns. When that event fires, it picks user-system details, an aggregator and an endpoint from
 * the widget's type string and the current use case. It then completes the phone and licence
 * fields, runs presendTransformation and calls sendDataToServer. Every step reads or writes the
 * shared ApiValues.apiValues map, and several also read UseCases.currentUseCase and
 * AllDataWidgetAction.action.
 */
package com.obrelia.cpsdk.widget

import com.obrelia.cpsdk.Aggregator
import com.obrelia.cpsdk.AllDataSessionId
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.UseCases
import com.obrelia.cpsdk.UserSysDetails
import com.obrelia.cpsdk.adapter
import com.obrelia.cpsdk.sendDataToServer
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.singleton.ThreatMetrixWrapper
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.SingleLiveEvent
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.google.gson.Gson
import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingHandle

/**
 * Keeps the hosting activity so it can show progress, set up the privacy policy, pass it to the
 * send call and handle cancel.
 */
open class BaseCPWidgetView(private val activity: SDKActivity) : BaseWidgetView(activity) {

    /**
     * These dependencies are fetched from the Koin container on first access, not when the view is
     * constructed.
     */
    val aesBuilder: AesBuilder by lazy { getKoin().get<AesBuilder>() }
    val cpRepository: CPRepository by lazy { getKoin().get<CPRepository>() }
    val gson: Gson by lazy { getKoin().get<Gson>() }
    val threatMetrixWrapper by lazy { getKoin().get<ThreatMetrixWrapper>() }
    val base64Provider by lazy { getKoin().get<Base64Provider>() }
    val cpConfigurationInternal by lazy { getKoin().get<CPConfigurationInternal>() }
    /**
     * Called on the shared apiValues map in place, after the phone and licence fields are filled
     * and just before sending, so it can override those values. By default it does nothing.
     */
    var presendTransformation: (MutableMap<String, String>) -> Unit = {}

    override fun setupView() {
        super.setupView()
        // The tag comes from BaseCPWidgetView itself, not the runtime class, so subclasses get the
        // same tag.
        tag = BaseCPWidgetView::class.java.simpleName
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)
        // If the layout has no privacy policy button, the lookup returns null and the setup is
        // skipped.
        findViewById<AppButton>(R.id.privacyPolicyButton)?.run {
            setupPrivacyPolicy(activity, widgetConfiguration)
        }
    }

    override fun next() {
        activity.showProgress()
        // Each call to next() builds a new event, and the send runs only after profiling posts its
        // result to that event. The observer does not read the result's value.
        doThreatMetrixProfiling().observeForever {
            val userSysDetails = getUserSysDetailsFromWidgetConfiguration(widgetConfiguration)
            val aggregator = getAggregatorTypeFromWidgetConfiguration(widgetConfiguration)
            // The fields are filled before presendTransformation runs, so the transformation sees
            // the completed values.
            fuseMandatoryAPIData()
            val apiValues = ApiValues.apiValues
            presendTransformation(apiValues)
            apiValues.sendDataToServer(
                activity = activity,
                cpConfigurationInternal = cpConfigurationInternal,
                base64Provider = base64Provider,
                cpRepository = cpRepository,
                gson = gson,
                apiMetadata = configurationManager.apiMetadataMap,
                widgetList = getActiveWidgetList(),
                endpoint = getEndpointFromWidget(widgetConfiguration.type),
                aesBuilder = aesBuilder,
                userSysDetails = userSysDetails,
                aggregator = aggregator,
                activeWidgetName = widgetConfiguration.type
            )
        }
    }

    /**
     * Only the listed widget types, plus CPTransparentWidget under a use case other than null or
     * RelinkAccount, get details. For example, CPTransparentWidget with use case "ACHPurchase"
     * gets details, while CPCloseAccountWidget gets null.
     */
    private fun getUserSysDetailsFromWidgetConfiguration(widgetConfiguration: WidgetConfiguration): UserSysDetails? {
        return when (widgetConfiguration.type) {
            "CPKYCDetailsWidget", "CPUpdatePersonalInformationWidget", "CPEnrollmentTAndCWidget",
            "CPPaymentTAndCWidget", "CPVerifyManuallyWidget", "CPUpdateBankDetailsWidget",
            "CPUpdateEditBankDetailsWidget"-> {
                UserSysDetails(
                    organizationId = threatMetrixWrapper.orgID,
                    sessionId = threatMetrixWrapper.sessionId
                )
            }
            "CPTransparentWidget" -> {
                when(UseCases.currentUseCase) {
                    null, "RelinkAccount" -> {
                        return null
                    }
                    else -> {
                        return UserSysDetails(
                            organizationId = threatMetrixWrapper.orgID,
                            sessionId = threatMetrixWrapper.sessionId
                        )
                    }
                }
            }
            else -> null
        }
    }

    /**
     * A non-empty aggregatorTransactionId is preferred. Otherwise allDataSessionID is used if
     * present. For example, if aggregatorTransactionId is "" and allDataSessionID is "s1", the
     * result uses session id "s1". If neither key is present, the result is null.
     */
    private fun getAggregatorTypeFromWidgetConfiguration(widgetConfiguration: WidgetConfiguration): Aggregator? {
        return when (widgetConfiguration.type) {
            "CPKYCDetailsWidget", "CPUpdateCardDetailsWidget",
            "CPUpdateOtherDetailsWidget", "CPUpdateEditBankDetailsWidget", "CPUpdateAddressWidget",
            "CPUpdateBankDetailsWidget", "CPUpdateSecurityQuestionWidget",
            "CPUpdatePersonalInformationWidget", "CPEnrollmentTAndCWidget", "CPVerifyManuallyWidget",
            "CPUpdatePinWidget", "CPPaymentTAndCWidget" -> {
                if (ApiValues.apiValues["aggregatorTransactionId"].isNotNullAndNotEmpty())
                    ApiValues.apiValues["aggregatorTransactionId"]?.let {
                        Aggregator(name = adapter,
                            aggregatorTransactionId = it)
                    }
                else
                    ApiValues.apiValues["allDataSessionID"]?.let {
                        Aggregator(name =  adapter, allDataSessionId = AllDataSessionId(it))
                    }
            }
            "CPTransparentWidget" -> {
                when(UseCases.currentUseCase) {
                    null -> null
                    "ACHPurchase", "ACHAuthorize", "RelinkAccount" -> {
                        // For these use cases, only a SUBMIT action yields an aggregator, and it
                        // uses only the session id, even when a transaction id is present.
                        if (AllDataWidgetAction.action == "SUBMIT") {
                            ApiValues.apiValues["allDataSessionID"]?.let {
                                Aggregator(
                                    name = adapter,
                                    allDataSessionId = AllDataSessionId(it)
                                )
                            }
                        } else null
                    }
                    else -> {
                        if (ApiValues.apiValues["aggregatorTransactionId"].isNotNullAndNotEmpty())
                            ApiValues.apiValues["aggregatorTransactionId"]?.let {
                                Aggregator(name = adapter,
                                    aggregatorTransactionId = it)
                            }
                        else
                            ApiValues.apiValues["allDataSessionID"]?.let {
                                Aggregator(name =  adapter, allDataSessionId = AllDataSessionId(it))
                            }
                    }
                }

            }
            else -> null
        }
    }

    /**
     * Unknown or null widget types map to an empty string. So does CPTransparentWidget when there
     * is no current use case, or when RelinkAccount has an action other than SUBMIT or DELETE.
     */
    private fun getEndpointFromWidget(widgetType: String?): String {
        return when (widgetType) {
            "CPKYCDetailsWidget", "CPVerifyManuallyWidget", "CPEnrollmentTAndCWidget" -> Endpoint.ENROLL
            "CPUpdateCardDetailsWidget", "CPUpdateOtherDetailsWidget", "CPUpdateEditBankDetailsWidget",
            "CPUpdateAddressWidget", "CPUpdateBankDetailsWidget", "CPUpdateSecurityQuestionWidget",
            "CPUpdatePersonalInformationWidget", "CPUpdatePinWidget" -> Endpoint.UPDATE
            "CPCloseAccountWidget" -> Endpoint.CLOSE
            "CPTransparentWidget" -> UseCases.currentUseCase?.let { useCase ->
                if (useCase == "RelinkAccount") {
                    when (AllDataWidgetAction.action) {
                        "SUBMIT" -> Endpoint.BANK_RELINK
                        "DELETE" -> Endpoint.CLOSE
                        else -> ""
                    }
                } else {
                    // Every transparent-widget use case except RelinkAccount enrolls. This
                    // includes ACHPurchase and ACHAuthorize.
                    Endpoint.ENROLL
                }
            } ?: ""
            "CPAccountValidationWidget" -> Endpoint.LOAD
            "CPManualDepositWidget" -> Endpoint.VALIDATE
            "CPPaymentTAndCWidget" -> Endpoint.ACH_PURCHASE
            else -> ""
        }
    }

    /**
     * The !! throws a NullPointerException when the main screen configuration or its widget map is
     * missing. Subclasses may override this to send a different widget map.
     */
    open fun getActiveWidgetList(): Map<String, WidgetConfiguration> {
        return configurationManager.mainScreenConfiguration?.widgets!!
    }

    override fun cancel() {
        // Cancel is handled the same way as a back press on the hosting activity.
        activity.onBackPressed()
    }


    /***
     * Return SingleLiveEvent. Observe the same and execute the desired code post ThreatMetrixProfiling is completed.
     */
    protected fun doThreatMetrixProfiling(): SingleLiveEvent<TMXProfilingHandle.Result> {
        val singleLiveEvent = SingleLiveEvent<TMXProfilingHandle.Result>()
        // The org id is null when the configuration has no threatmetrix section, and it is passed
        // to init unchanged.
        val orgId = configurationManager.mainScreenConfiguration?.threatmetrix?.orgId
        threatMetrixWrapper.init(context, orgId) { result ->
            val statusString: String = result?.status?.desc ?: "Unknown"
            FDLogger.d("THREATMETRIX", "Profiling Completed [Status] [ $statusString ]")
            // The result is posted through the view's handler after 100 ms (queued until the view
            // is attached), so observers run on that handler's thread rather than inside the
            // profiling callback.
            postDelayed({ singleLiveEvent.setValue(result) }, 100L)
        }
        // The event is returned before profiling completes, so callers must observe it to act on
        // the result.
        return singleLiveEvent
    }

    // Fills in phone and driver licence fields the API expects together.
    private fun fuseMandatoryAPIData() {
        // The type from formData, or "MOBILE", is used only when a number exists and apiValues has
        // no type yet. For example, number "5551234" with no type gives primary "Y" and type
        // "MOBILE". An empty or missing number removes both primary and type.
        val phoneType: String = formData["userPhone[0].type"] ?: "MOBILE"
        ApiValues.apiValues["userPhone[0].number"]
            .takeIf { !it.isNullOrEmpty() }
            ?.let {
                ApiValues.apiValues["userPhone[0].primary"] = "Y"
                if (!ApiValues.apiValues.containsKey("userPhone[0].type"))
                    ApiValues.apiValues["userPhone[0].type"] = phoneType
            } ?: run {
            ApiValues.apiValues.remove("userPhone[0].primary")
            ApiValues.apiValues.remove("userPhone[0].type")
        }

        if (ApiValues.apiValues["driverLicenseNumber"].isNotNullAndNotEmpty()
            && ApiValues.apiValues["driverLicenseState"].isNullOrEmpty()
        ) {
            // A licence number without a state gets the form's state, or "WA" if the form has
            // none.
            ApiValues.apiValues["driverLicenseState"] = formData["driverLicenseState"] ?: "WA"
        }

        if (ApiValues.apiValues["driverLicenseNumber"].isNullOrEmpty()
            && ApiValues.apiValues["driverLicenseState"].isNotNullAndNotEmpty()
        ) {
            // A state without a number gets the form's number. If the form has none, the number
            // becomes an empty string.
            ApiValues.apiValues["driverLicenseNumber"] = formData["driverLicenseNumber"] ?: ""
        }
    }
}

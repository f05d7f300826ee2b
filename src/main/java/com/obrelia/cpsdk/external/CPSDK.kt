/*
 * Launches a set of account and ACH payment workflows. The constructor resolves its collaborators
 * from a Koin application held in KoinContext, building that application on first use. Every
 * public launch method then checks the destroyed flag and connectivity, copies the caller's
 * CPConfiguration into the shared CPConfigurationInternal, picks v1 or v2 endpoints from the
 * environment URL and enqueues a configuration request. The response is loaded into
 * ConfigurationManager and checked for a widget that belongs to the workflow. It then goes either
 * to a customer-info load or to a runnable posted on the Handler. All launches write the same
 * shared objects, so a response still pending from an earlier launch reads the values of the
 * latest one.
 */
package com.obrelia.cpsdk.external

import android.app.Application
import android.os.Handler
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.CPDevConstant
import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.ConfigurationResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.CryptoAlgorithm
import com.obrelia.cpsdk.CustomerInfoFetchConfig
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.getErrorJson
import com.obrelia.cpsdk.loadCustomerInfo
import com.obrelia.cpsdk.singleton.CPApiClient
import com.obrelia.sdk.clearAndAdd
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.di.androidModule
import com.obrelia.sdk.di.sdkModule
import com.obrelia.sdk.model.MainScreenConfiguration
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult
import com.obrelia.util.utils.FDLogger
import com.obrelia.cpsdk.di.cpModule
import com.pridalia.cpservicelog.CPServiceLogger
import java.security.Security
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * The constructor does all wiring eagerly in init: provider registration, logger setup, the test
 * flag and Koin resolution. It must therefore finish before any launch method runs, and each
 * launch relies on the lateinit fields being set by then. The apiKey and environment parameters
 * are read only inside the Koin single definition below, which captures them when it is first
 * resolved.
 */
class CPSDK(
    apiKey: String,
    environment: Environment,
    application: Application,
    loggingEnabled: Boolean,
    achConfiguration: ACHConfiguration? = null
) {

    /**
     * Only destroy sets this flag, and nothing clears it, so an instance cannot be revived. Each
     * launch method reads it once, at entry. A configuration request enqueued before destroy still
     * runs its success or error code afterwards, because those callbacks never read the flag.
     */
    private var destroyed = false

    /**
     * Resolved from Koin in init. Every launch that passes the destroyed and connectivity checks
     * gives its request map to clearAndAdd on this object. In the same step,
     * CPConfigurationInternal.dataMap is assigned that same map reference.
     */
    private lateinit var dataMap: MutableMap<String, String>
    /**
     * Holds the parsed configuration of the current launch. Each launch sets
     * mainScreenConfiguration to null before sending its request. The response handler reads it
     * again only after calling loadConfiguration, so every branch decision there depends on the
     * latest response.
     */
    private lateinit var configurationManager: ConfigurationManager
    /**
     * Built by the Koin single definition with the constructor's apiKey and environment URL.
     * Launches overwrite apiKey and the other copied fields but never environment, so the host and
     * the v1/v2 choice stay fixed for the life of the Koin application.
     */
    private lateinit var cpConfigurationInternal: CPConfigurationInternal
    /**
     * Used for the connectivity check, for the configuration request and for the customer-info
     * load. Internal visibility lets other classes in the module use the same client.
     */
    internal lateinit var cpApiClient: CPApiClient
    /**
     * Most asynchronous outcomes are delivered by posting a runnable here: invalid configuration,
     * EWS disabled and request errors. Those callbacks therefore run on this Handler's thread
     * rather than directly inside the network callback. The customer-info path does not use this
     * handler.
     */
    internal lateinit var handler: Handler

    init {
        // Position 1 makes this SpongyCastle provider the most preferred JCA provider for
        // algorithm lookups. If a provider with the same name is already installed,
        // insertProviderAt leaves the list unchanged and returns -1. Constructing several
        // instances therefore does not stack duplicate providers.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        // Runs on every construction with TAG, the caller's loggingEnabled flag and a new
        // CpsdkReporter. This happens even when the Koin application below is reused.
        FDLogger.initLogger(TAG, loggingEnabled, CpsdkReporter())
        // Every environment other than PROD and PROD_V2 sets the global test flag. This class only
        // ever sets it to true and never clears it.
        if (environment != Environment.PROD && environment != Environment.PROD_V2) {
            CPDevConstant.IS_TEST_ENV = true
        }
        // An existing application in KoinContext is reused unchanged. In that case the
        // loggingEnabled, application, apiKey and environment arguments have no effect on Koin.
        // The CPConfigurationInternal resolved below is then the one built from the arguments of
        // whichever constructor created the application. Fresh definitions are built only after
        // destroy has reset KoinContext.koinApplication to null.
        val koinApplication = KoinContext.koinApplication
            ?: koinApplication {
                // Koin's Android logger is installed at DEBUG level only when logging is enabled,
                // so Koin's own output follows the same flag as FDLogger.
                if (loggingEnabled) {
                    androidLogger(Level.DEBUG)
                }
                // Registers the Application as the Android context, so any definition that asks
                // Koin for a Context receives the Application rather than an Activity.
                androidContext(application)
                // The three shared modules come first, and the inline module adds the one
                // definition that depends on this constructor's arguments.
                modules(
                    listOf(
                        androidModule,
                        sdkModule,
                        cpModule,
                        module {
                            // A single definition is created once per Koin application, on the
                            // first get. The lambda captures this constructor's apiKey and
                            // environment.url, so later constructors that reuse the application
                            // cannot change them.
                            single {
                                CPConfigurationInternal(
                                    apiKey = apiKey,
                                    environment = environment.url
                                )
                            }
                        }
                    )
                )
            }

        // Storing the application globally lets later CPSDK instances reuse it and lets destroy
        // close it. Every instance built before the next destroy shares these objects.
        KoinContext.koinApplication = koinApplication
        // Each get resolves by the declared field type. If no module in the list defines a type,
        // the call throws and construction fails before CPServiceLogger is initialised.
        dataMap = koinApplication.koin.get()
        configurationManager = koinApplication.koin.get()
        cpConfigurationInternal = koinApplication.koin.get()
        cpApiClient = koinApplication.koin.get()
        // The Handler comes from a Koin module, so the thread it posts to is decided there, not in
        // this class.
        handler = koinApplication.koin.get()

        // Called on every construction, including constructions that reuse an existing Koin
        // application.
        CPServiceLogger.initLogger(application)

    }

    /**
     * Ends this instance and closes the shared Koin application. KoinContext is global, so closing
     * it also affects every other CPSDK built while the application existed. Their
     * already-resolved fields keep their references, but the next constructor builds a new
     * application.
     */
    fun destroy() {
        // Set first, so launch calls made after this point fail at once with
        // SDK_INSTANCE_DESTROYED, even though the lateinit fields still point at their objects.
        destroyed = true
        // Because of the null-aware call, a second destroy, or a destroy after another instance
        // has already cleared KoinContext, finds null and skips close.
        KoinContext.koinApplication?.close()
        // Clearing the reference makes the next constructor build a new Koin application from its
        // own arguments.
        KoinContext.koinApplication = null
    }

    /**
     * Initiates the [ManualEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [EnrollmentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [ManualEnrollment] if the workflow is started successfully.
     */
    fun manualEnrollment(
        cpConfiguration: CPConfiguration,
        request: EnrollmentRequest? = null,
        configurationCallback: ConfigurationCallback<ManualEnrollment>
    ) {
        // The request is converted before the destroyed and connectivity checks, so conversion
        // runs even when the launch is then rejected. A null request, which the two-argument
        // overload passes, goes through the same nullable-receiver extension.
        val requestMap = request.convertToDataMap()

        // Rejections at this point call onError directly on the caller's thread, unlike the later
        // outcomes that go through handler.post. They return before any shared state is touched.
        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        // Checked before shared state is reset. An offline call therefore leaves dataMap,
        // ApiValues and the configuration loaded by the previous launch in place.
        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        // From here on the launch changes shared objects. If a later step throws, for example on a
        // null publicKey, tokenId or fdCustomerId at initFields, those objects are left partly
        // updated and no callback is invoked.
        dataMap.clearAndAdd(requestMap)
        // Cleared on every accepted launch, so values collected during an earlier workflow do not
        // carry into this one.
        ApiValues.apiValues.clear()
        // Nulled before the request so that the null-aware reads in the success handler see only
        // what this response loads, and never a configuration left from an earlier workflow.
        configurationManager.mainScreenConfiguration = null

        // Inside with, unqualified names resolve to CPConfigurationInternal's members before
        // CPSDK's, so each assignment copies a caller field onto the shared internal object.
        // Environment is not copied and keeps the constructor's URL.
        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            // Here this is cpConfigurationInternal, so the request map is stored on the internal
            // object, not on CPSDK's own dataMap field.
            this.dataMap = requestMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        // Example: an instance built with Environment.DEV_V2 stores DEV_V2.url as environment,
        // isV2Environment matches it, and version is "v2". An instance built with PROD gets "v1".
        // The same string goes to Endpoint.initialize and to initFields.
        val version = getVersion(cpConfigurationInternal.environment)
        // Endpoint is global, so this call sets the API version for whatever reads Endpoint next,
        // including work still pending from an earlier launch.
        Endpoint.initialize(version)
        // This global flag is rewritten on every launch. Example: configurableFeatures of null, or
        // a map without feature_pwmb_sandbox, yields false. A map holding feature_pwmb_sandbox set
        // to true yields true.
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // Records the simple class name, here "ManualEnrollment", on the shared internal object.
        // It uses the same naming that isConfigurationValid switches on.
        cpConfigurationInternal.workflowName =
            ManualEnrollment::class.java.simpleName

        // The !! operators make publicKey, tokenId and fdCustomerId required. A null in any of
        // them throws NullPointerException here, after the shared state above has been overwritten
        // and before any request is sent.
        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        // A device-info entry is logged and sendLog is called on every accepted launch, before the
        // configuration request is enqueued.
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        // The request uses the caller's tokenId, configId and apiKey, but the host comes from
        // cpConfigurationInternal.environment. That value was set by the constructor, not by
        // cpConfiguration.
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        // enqueue returns at once and the outcome arrives later in success or error. This method
        // returns nothing and never reports success to the caller itself.
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            // Runs for a successful response. It does not check destroyed, so it still completes
            // for an instance that was destroyed while the request was pending.
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                // pageJson is handed to ConfigurationManager. Every read below goes through
                // configurationManager.mainScreenConfiguration, which this method set to null
                // before the request.
                configurationManager.loadConfiguration(response.pageJson)

                // skipWelcomeWidget runs only when a configuration was loaded. It receives the
                // loaded object before the encryption and widget checks read it, so any change it
                // makes is visible to them.
                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                // Example: if the configuration's encryption block names an algorithm, that value
                // is passed. A missing configuration, encryption block or algorithm falls back to
                // CryptoAlgorithm.DEFAULT.version. Crypto is initialised before any branch below,
                // including the invalid-configuration branch.
                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: the launch is valid if any widget is named CPManualDepositWidget,
                    // CPManualOnlyWidget or CPEnrollmentAccountDetailsWidget, and a configuration
                    // with no widgets fails. The !! throws if loadConfiguration left
                    // mainScreenConfiguration null, and then no callback is posted.
                    isConfigurationValid(
                        ManualEnrollment::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // For ManualEnrollment, matchWorkflow compares "ManualEnrollment" with
                        // "UpdateEnrollment" and returns false, so isEWSEnabled is never
                        // evaluated. The branch then depends only on the server's EWS.enable being
                        // exactly true; null or false leads to EwsDisabledRunnable.
                        if (
                            (matchWorkflow(
                                ManualEnrollment::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {

                            // Defaults to "Y" when the configuration has no EWS block or no masked
                            // value.
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            // The caller's callback is wrapped in CustomerInfoCallback together
                            // with a new ManualEnrollment and this instance, so on this path the
                            // final result comes through that callback rather than a posted
                            // runnable. createInstance needs a constructor that can be called with
                            // no arguments and throws IllegalArgumentException otherwise.
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    ManualEnrollment::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            // The configuration is valid but EWS is not enabled. The caller learns
                            // of this through a runnable on the Handler, not through an immediate
                            // call.
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // No widget for this workflow was found, so the caller is notified through
                        // InvalidConfigurationRunnable on the Handler. Crypto has already been
                        // initialised at this point.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            // Network failures are also posted to the Handler. ConfigurationErrorRunnable receives
            // this instance as well as the exception and the caller's callback.
            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [ManualEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [ManualEnrollment] if the workflow is started successfully.
     */
    fun manualEnrollment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<ManualEnrollment>
    ) {
        // Delegates with a null request, so the whole launch sequence and its rules are those of
        // the three-argument overload.
        manualEnrollment(cpConfiguration, null, configurationCallback)
    }

    /**
     * Initiates the [AccountValidation] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [AccountValidationRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [AccountValidation] if the workflow is started successfully.
     */
    fun accountValidation(
        cpConfiguration: CPConfiguration,
        request: AccountValidationRequest? = null,
        configurationCallback:
        ConfigurationCallback<AccountValidation>,
    ) {
        // Same launch sequence as manualEnrollment, with AccountValidation as the workflow type.
        // The ordering of steps and their failure behaviour are identical.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        // An offline result is reported synchronously, so a caller that expects every callback on
        // the Handler thread must handle this one on its own thread.
        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        // The shared map and ApiValues are reset only after both checks have passed.
        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()

        configurationManager.mainScreenConfiguration = null
        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            // No this qualifier is needed here. The with receiver's dataMap member is found before
            // CPSDK's field, so this line also writes cpConfigurationInternal.dataMap.
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        // The version is recomputed on every launch, but it always comes from the same
        // constructor-fixed URL, so it cannot change between launches of one Koin application.
        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "AccountValidation".
        cpConfigurationInternal.workflowName =
            AccountValidation::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        // The named arguments show the mapping: hostname receives the environment URL fixed at
        // construction, and apikey the caller's apiKey.
        val configuration = cpApiClient.getConfiguration(
            configId = cpConfiguration.configId,
            tokenId = cpConfiguration.tokenId,
            hostname = cpConfigurationInternal.environment,
            apikey = cpConfiguration.apiKey
        )

        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                // loadConfiguration receives the response's pageJson as is. If the configuration
                // is missing after this call, the !! in the widget check throws.
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: the configuration is valid only when some widget is named
                    // CPAccountValidationWidget. A configuration carrying only
                    // CPManualDepositWidget is rejected and reaches InvalidConfigurationRunnable.
                    isConfigurationValid(
                        AccountValidation::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // matchWorkflow("AccountValidation", "UpdateEnrollment") is false, so the
                        // feature_ews_enable setting is never consulted for this workflow. Only
                        // EWS.enable equal to true in the response leads to the customer-info
                        // load.
                        if (
                            (matchWorkflow(
                                AccountValidation::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {

                            // Any non-null masked value sent by the server replaces the "Y"
                            // default unchanged.
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            // AccountValidation::class.createInstance() gives CustomerInfoCallback
                            // a new workflow object for each successful response.
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    AccountValidation::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // An invalid configuration for AccountValidation is reported
                        // asynchronously, even though the decision is made from data already in
                        // hand.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            // Error handling matches the other launches: the exception is never passed to onError
            // directly, only through the posted runnable.
            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [AccountValidation] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [AccountValidation] if the workflow is started successfully.
     */
    fun accountValidation(
        cpConfiguration: CPConfiguration,
        configurationCallback:
        ConfigurationCallback<AccountValidation>,
    ) {
        // Named arguments make the null request explicit. The result equals calling the full
        // overload with the request omitted, since its default is also null.
        accountValidation(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [PWMBEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [EnrollmentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [PWMBEnrollment] if the workflow is started successfully.
     */
    fun pwmbEnrollment(
        cpConfiguration: CPConfiguration,
        request: EnrollmentRequest? = null,
        configurationCallback: ConfigurationCallback<PWMBEnrollment>,
    ) {
        // Launches PWMBEnrollment through the same sequence. Its request type, EnrollmentRequest,
        // is shared with the manual, update, both and streamlined enrollment launches.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null
        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        // The PWMB sandbox flag is global state. Example: configurableFeatures holding
        // feature_pwmb_sandbox set to true sets it to true for this launch and every later reader,
        // until another accepted launch rewrites it.
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "PWMBEnrollment".
        cpConfigurationInternal.workflowName =
            PWMBEnrollment::class.java.simpleName

        // The same required fields apply. A CPConfiguration without tokenId throws here for PWMB
        // exactly as for the other workflows.
        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: any of CPBankOnlyWidget, CPNewBankOnlyWidget, CPPWMBWidget or
                    // CPAllDataWidget makes the configuration valid. CPNewBankOnlyWidget also
                    // validates StreamLinedEnrollment, so one configuration can pass for both
                    // workflows.
                    isConfigurationValid(
                        PWMBEnrollment::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // For PWMBEnrollment the UpdateEnrollment name check is false. A
                        // configuration whose EWS block is missing or disabled therefore posts
                        // EwsDisabledRunnable, even when feature_ews_enable is true.
                        if (
                            (matchWorkflow(
                                PWMBEnrollment::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {

                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            // The PWMBEnrollment instance handed to CustomerInfoCallback is
                            // created here, after validation, so no workflow object exists on the
                            // failure paths.
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    PWMBEnrollment::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // Reached when none of the four PWMB widget names is present in the loaded
                        // configuration.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [PWMBEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [PWMBEnrollment] if the workflow is started successfully.
     */
    fun pwmbEnrollment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<PWMBEnrollment>,
    ) {
        // Delegates with a null request to the full pwmbEnrollment overload.
        pwmbEnrollment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [CloseAccount] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [CloseAccountRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [CloseAccount] if the workflow is started successfully.
     */
    fun closeAccount(
        cpConfiguration: CPConfiguration,
        request: CloseAccountRequest? = null,
        configurationCallback: ConfigurationCallback<CloseAccount>,
    ) {
        // CloseAccountRequest is converted like the other request types. The resulting map reaches
        // both the shared dataMap and cpConfigurationInternal.dataMap.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        // The reset happens before the configuration copy, so a throw in the copy or at initFields
        // still leaves the previous launch's data cleared.
        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "CloseAccount".
        cpConfigurationInternal.workflowName =
            CloseAccount::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        // The same positional argument order is used as in manualEnrollment: tokenId, configId,
        // environment URL, apiKey.
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid only with a widget named CPCloseAccountWidget. A
                    // configuration built for any other workflow is rejected.
                    isConfigurationValid(
                        CloseAccount::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The UpdateEnrollment name check fails for CloseAccount, so only a
                        // server-side EWS.enable of true leads to loadCustomerInfo.
                        if (
                            (matchWorkflow(
                                CloseAccount::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {

                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            // The final result for CloseAccount on this path depends on
                            // CustomerInfoCallback, which holds the caller's callback.
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    CloseAccount::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // Posted, like every other failure that is decided after the response
                        // arrives.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [CloseAccount] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns
     * [CloseAccount] if the workflow is started successfully.
     */
    fun closeAccount(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<CloseAccount>,
    ) {
        // Delegates with a null request to the full closeAccount overload.
        closeAccount(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [ManualDeposit] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [AccountValidationRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [ManualDeposit] if the workflow is started successfully.
     */
    fun manualDeposit(
        cpConfiguration: CPConfiguration,
        request: AccountValidationRequest? = null,
        configurationCallback: ConfigurationCallback<ManualDeposit>,
    ) {
        // Takes an AccountValidationRequest, the same request type that accountValidation takes.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        // Connectivity is checked on every call through cpApiClient; nothing is cached between
        // launches.
        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        // workflowName is set to "ManualDeposit" after the sandbox flag and before logging starts.
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        cpConfigurationInternal.workflowName =
            ManualDeposit::class.java.simpleName

        // Logging fields are reset on every launch, so values from a previous workflow are
        // replaced here.
        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }
                // Crypto.init follows the skip step directly, as in every launch, so the algorithm
                // is chosen from the configuration as skipWelcomeWidget left it.
                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: a configuration holding CPManualDepositWidget passes this check,
                    // and it also passes for ManualEnrollment, whose accepted names include that
                    // widget.
                    isConfigurationValid(
                        ManualDeposit::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // ManualDeposit is not UpdateEnrollment by simple name, so client feature
                        // flags do not affect which branch is taken.
                        if (
                            (matchWorkflow(
                                ManualDeposit::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            // The masked value comes only from the response; the client has no
                            // setting for it.
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    ManualDeposit::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // Reached when no CPManualDepositWidget is present.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [ManualDeposit] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [ManualDeposit] if the workflow is started successfully.
     */
    fun manualDeposit(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<ManualDeposit>,
    ) {
        // Delegates with a null request to the full manualDeposit overload.
        manualDeposit(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [UpdateEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [EnrollmentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [UpdateEnrollment] if the workflow is started successfully.
     */
    fun updateEnrollment(
        cpConfiguration: CPConfiguration,
        request: EnrollmentRequest? = null,
        configurationCallback: ConfigurationCallback<UpdateEnrollment>,
    ) {
        // UpdateEnrollment uses the same sequence, but it is the one launch where the client-side
        // feature_ews_enable setting can influence the EWS branch.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "UpdateEnrollment".
        cpConfigurationInternal.workflowName =
            UpdateEnrollment::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid with any of CPUpdatePersonalInformationWidget,
                    // CPUpdateBankDetailsWidget, CPUpdatePinWidget, CPUpdateSecurityQuestionWidget
                    // or CPUpdateOtherDetailsWidget.
                    isConfigurationValid(
                        UpdateEnrollment::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // matchWorkflow is true here, so the client feature map matters. With
                        // configurableFeatures null, isEWSEnabled defaults to true and
                        // loadCustomerInfo runs. With feature_ews_enable set to false,
                        // loadCustomerInfo runs only if the server's EWS.enable is true; otherwise
                        // EwsDisabledRunnable is posted.
                        if (
                            (matchWorkflow(
                                UpdateEnrollment::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            // Even when the branch was entered through the client flag, the masked
                            // value still comes from the server's EWS block or defaults to "Y".
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    UpdateEnrollment::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            // Reached only when feature_ews_enable is explicitly false and the
                            // server's EWS.enable is not true.
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [UpdateEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [UpdateEnrollment] if the workflow is started successfully.
     */
    fun updateEnrollment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<UpdateEnrollment>,
    ) {
        // Delegates with a null request to the full updateEnrollment overload.
        updateEnrollment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [BothEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [EnrollmentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [BothEnrollment] if the workflow is started successfully.
     */
    fun bothEnrollment(
        cpConfiguration: CPConfiguration,
        request: EnrollmentRequest? = null,
        configurationCallback: ConfigurationCallback<BothEnrollment>,
    ) {
        // BothEnrollment follows the same launch sequence. Its validity rests on a single widget
        // name.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "BothEnrollment".
        cpConfigurationInternal.workflowName =
            BothEnrollment::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid only when a widget named CPEnrollmentOptionWidget is present.
                    isConfigurationValid(
                        BothEnrollment::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The UpdateEnrollment name check fails, so the server's EWS.enable alone
                        // decides between loadCustomerInfo and EwsDisabledRunnable.
                        if (
                            (matchWorkflow(
                                BothEnrollment::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    BothEnrollment::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        // Passing the callback by name makes no difference to the runnable's
                        // behaviour.
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback = configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [BothEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [BothEnrollment] if the workflow is started successfully.
     */
    fun bothEnrollment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<BothEnrollment>,
    ) {
        // Delegates with a null request to the full bothEnrollment overload.
        bothEnrollment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [StreamLinedEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [EnrollmentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [StreamLinedEnrollment] if the workflow is started successfully.
     */
    fun streamLinedEnrollment(
        cpConfiguration: CPConfiguration,
        request: EnrollmentRequest? = null,
        configurationCallback: ConfigurationCallback<StreamLinedEnrollment>,
    ) {
        // StreamLinedEnrollment shares its request type and launch sequence with the other
        // enrollment workflows.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "StreamLinedEnrollment".
        cpConfigurationInternal.workflowName =
            StreamLinedEnrollment::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }
                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: any of CPNewBankOnlyWidget, CPStreamlinedEnrollmentWidget,
                    // CPVerifyManuallyWidget or CPBankListWidget makes it valid.
                    isConfigurationValid(
                        StreamLinedEnrollment::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // Only an EWS.enable of true from the server leads to loadCustomerInfo for
                        // this workflow.
                        if (
                            (matchWorkflow(
                                StreamLinedEnrollment::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    StreamLinedEnrollment::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [StreamLinedEnrollment] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [StreamLinedEnrollment] if the workflow is started successfully.
     */
    fun streamLinedEnrollment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<StreamLinedEnrollment>,
    ) {
        // Delegates with a null request to the full streamLinedEnrollment overload.
        streamLinedEnrollment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [RelinkAccount] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [RelinkAccountRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [RelinkAccount] if the workflow is started successfully.
     */
    fun relinkAccount(
        cpConfiguration: CPConfiguration,
        request: RelinkAccountRequest? = null,
        configurationCallback: ConfigurationCallback<RelinkAccount>,
    ) {
        // RelinkAccountRequest is converted before the checks, like every other request type.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "RelinkAccount".
        cpConfigurationInternal.workflowName =
            RelinkAccount::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }
                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid only with a widget named CPRelinkWidget.
                    isConfigurationValid(
                        RelinkAccount::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The UpdateEnrollment name check fails, so the server's EWS block alone
                        // decides the branch.
                        if (
                            (matchWorkflow(
                                RelinkAccount::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    RelinkAccount::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [RelinkAccount] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [RelinkAccount] if the workflow is started successfully.
     */
    fun relinkAccount(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<RelinkAccount>,
    ) {
        // Delegates with a null request to the full relinkAccount overload.
        relinkAccount(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [ACHPurchase] payment workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [PaymentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the payment result. Returns [ACHPurchase] if the workflow is started successfully.
     */
    fun purchasePayment(
        cpConfiguration: CPConfiguration,
        request: PaymentRequest? = null,
        configurationCallback: ConfigurationCallback<ACHPurchase>,
    ) {
        // PaymentRequest is shared with authorizePayment. The two launches differ only in the
        // workflow type used for naming, widget matching and createInstance.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "ACHPurchase".
        cpConfigurationInternal.workflowName =
            ACHPurchase::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }
                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid only with a widget named CPACHPurchaseWidget. A configuration
                    // carrying CPACHAuthorizeWidget instead is rejected here.
                    isConfigurationValid(
                        ACHPurchase::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The EWS branch follows the server's EWS.enable alone, as for every
                        // launch except updateEnrollment.
                        if (
                            (matchWorkflow(
                                ACHPurchase::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    ACHPurchase::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [ACHPurchase] payment workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the payment result. Returns [ACHPurchase] if the workflow is started successfully.
     */
    fun purchasePayment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<ACHPurchase>,
    ) {
        // Delegates with a null request to the full purchasePayment overload.
        purchasePayment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [ACHAuthorize] payment workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [PaymentRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the payment result. Returns [ACHAuthorize] if the workflow is started successfully.
     */
    fun authorizePayment(
        cpConfiguration: CPConfiguration,
        request: PaymentRequest? = null,
        configurationCallback: ConfigurationCallback<ACHAuthorize>,
    ) {
        // Same sequence as purchasePayment, with ACHAuthorize as the workflow type.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "ACHAuthorize".
        cpConfigurationInternal.workflowName =
            ACHAuthorize::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: valid only with a widget named CPACHAuthorizeWidget.
                    isConfigurationValid(
                        ACHAuthorize::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The client feature map is not consulted here; the server's EWS.enable
                        // being true is required for loadCustomerInfo.
                        if (
                            (matchWorkflow(
                                ACHAuthorize::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    ACHAuthorize::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [ACHAuthorize] payment workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the payment result. Returns [ACHAuthorize] if the workflow is started successfully.
     */
    fun authorizePayment(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<ACHAuthorize>,
    ) {
        // Delegates with a null request to the full authorizePayment overload.
        authorizePayment(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Initiates the [GuestCheckout] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param request Instance of [GuestCheckoutRequest]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [GuestCheckout] if the workflow is started successfully.
     */
    fun guestCheckout(
        cpConfiguration: CPConfiguration,
        request: GuestCheckoutRequest? = null,
        configurationCallback: ConfigurationCallback<GuestCheckout>,
    ) {
        // GuestCheckoutRequest is converted before the checks, like every other request type.
        val requestDataMap = request.convertToDataMap()

        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        dataMap.clearAndAdd(requestDataMap)
        ApiValues.apiValues.clear()
        configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            dataMap = requestDataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // workflowName becomes "GuestCheckout".
        cpConfigurationInternal.workflowName =
            GuestCheckout::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()
        val configuration = cpApiClient.getConfiguration(
            cpConfiguration.tokenId,
            cpConfiguration.configId,
            cpConfigurationInternal.environment,
            cpConfiguration.apiKey
        )
        configuration.enqueue(object : NetworkCallback<ConfigurationResponse> {
            override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                val response = networkResult.body
                configurationManager.loadConfiguration(response.pageJson)

                configurationManager.mainScreenConfiguration?.let {
                    skipWelcomeWidget(it)
                }

                Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                when {
                    // Example: either CPGuestCheckoutWidget or CPKYCDetailsWidget makes the
                    // configuration valid.
                    isConfigurationValid(
                        GuestCheckout::class.java.simpleName,
                        configurationManager.mainScreenConfiguration!!
                    ) -> {
                        // The UpdateEnrollment name check fails, so the server's EWS.enable alone
                        // selects the branch.
                        if (
                            (matchWorkflow(
                                GuestCheckout::class,
                                UpdateEnrollment::class
                            ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                            configurationManager.mainScreenConfiguration?.EWS?.enable == true
                        ) {
                            val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                            loadCustomerInfo(
                                CustomerInfoFetchConfig(
                                    masked = isEWSMask
                                ),
                                cpApiClient,
                                CustomerInfoCallback(
                                    GuestCheckout::class.createInstance(),
                                    this@CPSDK,
                                    configurationCallback
                                )
                            )
                        } else {
                            handler.post(
                                EwsDisabledRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                    else -> {
                        handler.post(
                            InvalidConfigurationRunnable(
                                configurationCallback
                            )
                        )
                    }
                }
            }

            override fun error(networkException: NetworkException) {
                handler.post(
                    ConfigurationErrorRunnable(
                        this@CPSDK,
                        configurationCallback,
                        networkException
                    )
                )
            }
        })
    }

    /**
     * Initiates the [GuestCheckout] workflow.
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [GuestCheckout] if the workflow is started successfully.
     */
    fun guestCheckout(
        cpConfiguration: CPConfiguration,
        configurationCallback: ConfigurationCallback<GuestCheckout>,
    ) {
        // Delegates with a null request to the full guestCheckout overload.
        guestCheckout(
            cpConfiguration = cpConfiguration,
            request = null,
            configurationCallback = configurationCallback
        )
    }

    /**
     * Loads the configuration for the workflow [T] and reports the result through [configurationCallback].
     *
     * @param cpConfiguration Instance of [CPConfiguration]
     * @param dataMap Request data for the workflow
     * @param configurationCallback Instance of [ConfigurationCallback] to receive the result. Returns [T] if the workflow is started successfully.
     */
    private inline fun <reified T : Workflow> loadConfiguration(
        cpConfiguration: CPConfiguration,
        dataMap: Map<String, String>,
        configurationCallback: ConfigurationCallback<T>
    ) {
        // Carries out the same checks and steps as the public launch methods, written once for any
        // Workflow subtype T. T must be reified because T::class is read for the workflow name,
        // the widget match and createInstance.
        if (destroyed) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED,
                    CPSDKErrorCode.SDK_INSTANCE_DESTROYED.getErrorJson(),
                )
            )
            return
        }

        if (!cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(
                CPSDKError(
                    CPSDKErrorCode.NO_NETWORK_ERROR,
                    CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()
                )
            )
            return
        }

        // The parameter dataMap shadows CPSDK's field, so the field has to be reached through
        // this@CPSDK.
        this@CPSDK.dataMap.clearAndAdd(dataMap)
        ApiValues.apiValues.clear()
        this@CPSDK.configurationManager.mainScreenConfiguration = null

        with(cpConfigurationInternal) {
            fdCustomerId = cpConfiguration.fdCustomerId
            tokenId = cpConfiguration.tokenId
            publicKey = cpConfiguration.publicKey
            postUrl = cpConfiguration.postUrl
            deepLinkPath = cpConfiguration.deepLinkPath
            // Inside with, an unqualified dataMap resolves to the local parameter, which takes
            // precedence over receiver members. this.dataMap targets cpConfigurationInternal's
            // property and assigns the parameter to it.
            this.dataMap = dataMap
            fdAccountID = cpConfiguration.fdAccountID
            aggregatorKey = cpConfiguration.aggregatorKey
            apiKey = cpConfiguration.apiKey
            configurableFeatures = cpConfiguration.configurableFeatures
        }

        val version = getVersion(cpConfigurationInternal.environment)
        Endpoint.initialize(version)
        CPDevConstant.IS_PWMB_SANDBOX = cpConfiguration.configurableFeatures.getPWMBSandBox()
        // Example: with T = RelinkAccount this stores "RelinkAccount", the same value
        // relinkAccount writes.
        cpConfigurationInternal.workflowName =
            T::class.java.simpleName

        CPServiceLogger.initFields(
            "1.0.5.9",
            cpConfigurationInternal.publicKey!!,
            cpConfigurationInternal.tokenId!!,
            cpConfigurationInternal.apiKey,
            cpConfigurationInternal.environment,
            cpConfiguration.fdCustomerId!!,
            null,
            version
        )
        CPServiceLogger.i("Device Analytics", "DEVICE_INFO", "DEVICE_INFO")
        CPServiceLogger.sendLog()

        // Uses named arguments like accountValidation: hostname is the constructor-fixed
        // environment URL.
        val configuration = cpApiClient.getConfiguration(
            configId = cpConfiguration.configId,
            tokenId = cpConfiguration.tokenId,
            hostname = cpConfigurationInternal.environment,
            apikey = cpConfiguration.apiKey
        )
        configuration.enqueue(
            object : NetworkCallback<ConfigurationResponse> {
                override fun success(networkResult: NetworkResult<ConfigurationResponse>) {
                    val response = networkResult.body
                    // Explicitly qualified, but it resolves to the same ConfigurationManager as
                    // the unqualified reads below, because the anonymous callback object has no
                    // member of that name.
                    this@CPSDK.configurationManager.loadConfiguration(response.pageJson)

                    configurationManager.mainScreenConfiguration?.let {
                        skipWelcomeWidget(it)
                    }

                    Crypto.init(configurationManager.mainScreenConfiguration?.encryption?.algorithm ?: CryptoAlgorithm.DEFAULT.version)

                    when {
                        // T::class.java.simpleName must match one of the names in
                        // isConfigurationValid. A Workflow subtype not listed there always falls
                        // to the else branch and gets InvalidConfigurationRunnable.
                        isConfigurationValid(
                            T::class.java.simpleName,
                            configurationManager.mainScreenConfiguration!!
                        ) -> {
                            // The left term is true only when T's simple name is
                            // "UpdateEnrollment". For every other T, only the server's EWS.enable
                            // can open this branch.
                            if (
                                (matchWorkflow(
                                    T::class,
                                    UpdateEnrollment::class
                                ) && isEWSEnabled(cpConfiguration.configurableFeatures)) ||
                                configurationManager.mainScreenConfiguration?.EWS?.enable == true
                            ) {
                                val isEWSMask = configurationManager.mainScreenConfiguration?.EWS?.masked ?: "Y"
                                // createInstance is called on T after validation. A T without a
                                // constructor callable with no arguments throws
                                // IllegalArgumentException inside the success callback.
                                loadCustomerInfo(
                                    CustomerInfoFetchConfig(
                                        masked = isEWSMask
                                    ),
                                    cpApiClient,
                                    CustomerInfoCallback(
                                        T::class.createInstance(),
                                        this@CPSDK,
                                        configurationCallback
                                    )
                                )
                            } else {
                                handler.post(
                                    EwsDisabledRunnable(
                                        configurationCallback
                                    )
                                )
                            }
                        }
                        else -> {
                            handler.post(
                                InvalidConfigurationRunnable(
                                    configurationCallback
                                )
                            )
                        }
                    }
                }

                // Errors go through the same posted runnable as in the public launch methods.
                override fun error(networkException: NetworkException) {
                    handler.post(
                        ConfigurationErrorRunnable(
                            this@CPSDK,
                            configurationCallback,
                            networkException
                        )
                    )
                }
            }
        )
    }

    /**
     * Returns the stored value when the key is present and defaultValue otherwise. Example: a map
     * holding feature_ews_enable set to false gives false, even though isEWSEnabled passes true as
     * the default, while a null map gives the default. defaultValue is nullable but dereferenced
     * with !!, so passing an explicit null throws when the key is absent.
     */
    private fun getFeatureStatus(featureKey: String, features: HashMap<String, Boolean>?, defaultValue: Boolean? = false): Boolean {
        return if (features != null && features.containsKey(featureKey)) {
            // Comparing with == true turns a stored true into true and anything else, including a
            // null stored through Java, into false.
            features[featureKey] == true
        } else {
            defaultValue!!
        }
    }

    /**
     * Declared on a nullable receiver, so launches can call it directly on configurableFeatures. A
     * missing map or key gives false, because the default is left at false.
     */
    private fun HashMap<String, Boolean>?.getPWMBSandBox(): Boolean {
        return getFeatureStatus("feature_pwmb_sandbox", this)
    }

    /**
     * Defaults to true, so only an explicit false under feature_ews_enable turns it off.
     */
    private fun isEWSEnabled(features: HashMap<String, Boolean>?): Boolean {
        return getFeatureStatus("feature_ews_enable", features, true)
    }

    /** Compares the simple class names of the two workflows. */
    private fun <T : Workflow> matchWorkflow(currentWorkflowName: KClass<out T>, matchWorkflow: KClass<out UpdateEnrollment>) =
        currentWorkflowName.java.simpleName.contentEquals(matchWorkflow.java.simpleName)

    /**
     * Compares the URL against the url of the four V2 environments. Any other string, including
     * the url of a non-V2 environment, gives false.
     */
    private fun isV2Environment(environmentUrl: String?): Boolean {
        return when (environmentUrl) {
            Environment.DEV_V2.url, Environment.SANDBOX_V2.url, Environment.CAT_V2.url, Environment.PROD_V2.url -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Public, and derived only from the URL. Every launch calls it with the environment URL fixed
     * at construction.
     */
    fun getVersion(envUrl: String): String {
        return if (isV2Environment(envUrl)) {
            "v2"
        } else {
            "v1"
        }
    }

    /** Checks whether the loaded configuration contains a widget that belongs to [workflowName]. */
    private fun isConfigurationValid(workflowName: String, mainScreenConfiguration: MainScreenConfiguration): Boolean {
        // Example: for workflowName "CloseAccount" and widgets named CPManualDepositWidget then
        // CPCloseAccountWidget, any stops at the second entry and returns true. An empty widget
        // collection, or a workflowName missing from the when, returns false. Each entry is
        // destructured, and only its first component, the widget name, is compared.
        return mainScreenConfiguration.let { configuration ->
            configuration.widgets.any { (widgetName, _) ->
                when (workflowName) {
                    // The when compares against each workflow class's simple name, the same string
                    // the launch methods pass. A renamed class changes both sides together.
                    UpdateEnrollment::class.java.simpleName -> widgetName == "CPUpdatePersonalInformationWidget" ||
                            widgetName == "CPUpdateBankDetailsWidget" ||
                            widgetName == "CPUpdatePinWidget" ||
                            widgetName == "CPUpdateSecurityQuestionWidget" ||
                            widgetName == "CPUpdateOtherDetailsWidget"

                    AccountValidation::class.java.simpleName -> widgetName == "CPAccountValidationWidget"

                    // ManualEnrollment and ManualDeposit both accept CPManualDepositWidget, so a
                    // configuration holding only that widget is valid for both launches.
                    ManualEnrollment::class.java.simpleName -> widgetName == "CPManualDepositWidget" ||
                            widgetName == "CPManualOnlyWidget" ||
                            widgetName == "CPEnrollmentAccountDetailsWidget"

                    ManualDeposit::class.java.simpleName -> widgetName == "CPManualDepositWidget"

                    // CPNewBankOnlyWidget appears here and again under StreamLinedEnrollment.
                    PWMBEnrollment::class.java.simpleName -> widgetName == "CPBankOnlyWidget" ||
                            widgetName == "CPNewBankOnlyWidget" ||
                            widgetName == "CPPWMBWidget" ||
                            widgetName == "CPAllDataWidget"

                    CloseAccount::class.java.simpleName -> widgetName == "CPCloseAccountWidget"

                    BothEnrollment::class.java.simpleName -> widgetName == "CPEnrollmentOptionWidget"

                    StreamLinedEnrollment::class.java.simpleName -> widgetName == "CPNewBankOnlyWidget" ||
                            widgetName == "CPStreamlinedEnrollmentWidget" ||
                            widgetName == "CPVerifyManuallyWidget" ||
                            widgetName == "CPBankListWidget"

                    RelinkAccount::class.java.simpleName -> widgetName == "CPRelinkWidget"

                    ACHPurchase::class.java.simpleName -> widgetName == "CPACHPurchaseWidget"

                    ACHAuthorize::class.java.simpleName -> widgetName == "CPACHAuthorizeWidget"

                    // GuestCheckout is the only payment workflow that accepts two widget names.
                    GuestCheckout::class.java.simpleName -> widgetName == "CPGuestCheckoutWidget" ||
                            widgetName == "CPKYCDetailsWidget"

                    else -> false
                }
            }
        }
    }

    companion object {
        /**
         * Passed to FDLogger.initLogger in init.
         */
        private const val TAG = "CPSDK"
    }
}

/*
 * A process-wide Android client that keeps customer, temporary customer, session and order
 * identifiers and turns app actions into single-payload Events batches sent through an injected
 * event tracker. createInstance must run first: it builds the one instance, injects its
 * dependencies from CoreComponent, opens an IO coroutine scope and seeds the temporary customer
 * and session ids. getSharedInstance then hands out that instance, and cleanup cancels the scope
 * and clears it so a new one can be created. Every public track call goes through trackGeneric,
 * which stamps the current identifiers onto a payload and sends it. Any exception there goes to
 * handleError, which posts a panic report and fails the caller's callback. trackFingerprint
 * instead works on the coroutine scope, adding a generated device fingerprint to a payload and
 * enqueueing a separate fingerprint request.
 */
package com.garsatia.core

import android.app.Application
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import com.garsatia.core.callback.GarsatiaCallback
import com.garsatia.core.callback.GarsatiaFailureCallback
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.di.components.CoreComponent
import com.garsatia.core.model.EventData
import com.garsatia.core.model.EventMeta
import com.garsatia.core.model.Events
import com.garsatia.core.model.Fingerprint
import com.garsatia.core.model.MobileError
import com.garsatia.core.model.Payload
import com.garsatia.core.model.GarsatiaError
import com.garsatia.core.repository.EventTrackerContract
import com.garsatia.core.repository.RequestContract
import com.garsatia.core.util.ByteUtils
import com.garsatia.core.util.coroutines.BaseCoroutineContext
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.fingerprint.FingerprintFactoryContract
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.core.util.payload.PayloadFactoryContract
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract
import java.util.Date
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * The constructor is private, so instances come only from createInstance, and the injected
 * lateinit fields below are unusable until initialise has called inject.
 */
@ExperimentalSerializationApi
class GarsatiaSDK private constructor(application: Application, private val apiKey: String) {

    /**
     * Nullable so cleanup can drop the Application reference; after that, trackPaste finds no
     * clipboard service and fails its callback.
     */
    private var application: Application? = application

    /**
     * Filled by appComponent.inject(this) in initialise; reading any lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var coroutineContextProvider: BaseCoroutineContext

    @Inject
    internal lateinit var eventTracker: EventTrackerContract

    @Inject
    internal lateinit var fingerprintGenerator: FingerprintFactoryContract

    /**
     * The qualifier picks the RequestContract binding that only trackFingerprint uses to build its
     * request.
     */
    @Inject
    @Named("garsatia fingerprint request")
    internal lateinit var fingerprintRequest: RequestContract

    @Inject
    internal lateinit var payloadGenerator: PayloadFactoryContract

    @Inject
    internal lateinit var deviceIdWrapper: DeviceIdFacadeContract

    /**
     * Supplies the random bytes for fallback temporary customer ids and is handed to
     * deviceIdWrapper during initialise.
     */
    @Inject
    lateinit var randomNumbersGenerator: RandomNumbersGeneratorContract

    /**
     * Held only to keep the component with the instance; cleanup sets it to null.
     */
    private var coreComponent: CoreComponent? = null

    /**
     * Null before initialise and after cleanup, and the launches use ?.launch, so trackFingerprint
     * silently does nothing in those states.
     */
    private var scope: CoroutineScope? = null

    /**
     * Null, blank or "0" is replaced with a hex string of 10 random bytes, so after the first
     * assignment this is never null; for example, assigning "0" yields a fresh random id.
     */
    var tempCustomerId: String? = null
        set(value) {
            field = if (value.isNullOrBlank() || value == "0") {
                ByteUtils.bytesToHexString(randomNumbersGenerator.getSomeBytes(10))
            } else {
                value
            }
        }

    /**
     * Same rule as tempCustomerId, but the fallback comes from generateRandomSession, so assigning
     * null starts a new session instead of clearing it.
     */
    private var sessionId: String? = null
        set(value) {
            field = if (value.isNullOrBlank() || value == "0") {
                payloadGenerator.generateRandomSession()
            } else {
                value
            }
        }

    /**
     * The tracker is told the raw value before normalising, so it sees "0" or blank exactly as
     * given while this field stores null for them.
     */
    var customerId: String? = null
        set(value) {
            eventTracker.updateCustomerId(value)
            field = if (value.isNullOrBlank() || value == "0") {
                null
            } else {
                value
            }
        }

    /**
     * Null, blank or "0" is stored as null, which is what each payload then carries as its order
     * id.
     */
    var orderId: String? = null
        set(value) {
            field = if (value.isNullOrBlank() || value == "0") {
                null
            } else {
                value
            }
        }

    /**
     * Read from the wrapper on every access, so it is only meaningful after
     * deviceIdWrapper.initialise has run.
     */
    val deviceId: String
        get() = deviceIdWrapper.id

    /**
     * Order matters: inject must come first because every later step uses injected fields, and the
     * scope needs coroutineContextProvider. Setting tempCustomerId to null triggers its setter and
     * draws random bytes, and the device id wrapper is set up before any event can read deviceId.
     */
    private fun initialise(application: Application) {
        val appComponent = CoreComponent.initAndGet(
            application,
            apiKey
        )
        appComponent.inject(this)

        this.coreComponent = appComponent
        scope = CoroutineScope(SupervisorJob() + coroutineContextProvider.io)
        LogWrapper.init(false)
        tempCustomerId = null
        deviceIdWrapper.initialise(application, randomNumbersGenerator)
        sessionId = payloadGenerator.generateRandomSession()
        LogWrapper.d(TAG, "SDK initialized")
    }

    private fun trackGeneric(
        eventType: String,
        eventName: String,
        eventProperties: LinkedHashMap<String, Any?>?,
        pageTitle: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        // Building and sending share one try, so a failure in either step reaches handleError and
        // the callback rather than the caller.
        try {
            val body =
                trackPayload(eventType, eventName, eventProperties, pageTitle)
            eventTracker.sendToGarsatia(body, callback)
        } catch (e: Exception) {
            handleError(GarsatiaError(e.message), callback)
        }
    }

    private fun trackPayload(
        eventType: String,
        eventName: String,
        eventProperties: LinkedHashMap<String, Any?>?,
        pageTitle: String? = null
    ): Events {
        // A single timestamp, in epoch milliseconds, goes into the event metadata.
        val now = Date()
        // The factory fills identity fields; event type, data, order id and metadata are then set
        // on the returned payload before wrapping.
        val payload = payloadGenerator.generatePayload(
            "3.0.3-ravelinandroid",
            deviceId,
            customerId,
            tempCustomerId
        )
        payload.eventType = eventType
        payload.eventData = EventData(eventName, eventProperties)
        payload.orderId = this.orderId
        payload.eventMeta = EventMeta(
            "android",
            deviceId,
            sessionId,
            pageTitle,
            now.time
        )
        // Each tracked event is sent as a batch of exactly one payload.
        return Events(arrayOf(payload))
    }

    @JvmOverloads
    fun trackEvent(
        eventType: String,
        pageTitle: String? = null,
        payload: LinkedHashMap<String, Any?>? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        // The caller's eventType becomes the event name; the type sent is always "track".
        trackGeneric("track", eventType, payload, pageTitle, callback)
    }

    @JvmOverloads
    fun trackLogOut(
        pageTitle: String? = null,
        payload: LinkedHashMap<String, Any?>? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        // The logout event is sent first so it still carries the customer and order ids. The
        // resets after it give new random temporary customer and session ids through their
        // setters, while customerId and orderId become null.
        trackGeneric("track", "LOGOUT", payload, pageTitle, callback)
        orderId = null
        tempCustomerId = null
        customerId = null
        sessionId = null
    }

    @JvmOverloads
    fun trackLogIn(
        customerId: String,
        pageTitle: String? = null,
        payload: LinkedHashMap<String, Any?>? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        // Set before sending so the LOGIN payload carries the new customer id, and the tracker is
        // updated through the setter.
        this.customerId = customerId
        trackGeneric("track", "LOGIN", payload, pageTitle, callback)
    }

    @JvmOverloads
    fun trackPage(
        pageTitle: String,
        payload: LinkedHashMap<String, Any?>? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric("track", "PAGE_LOADED", payload, pageTitle, callback)
    }

    @JvmOverloads
    fun trackSearch(
        pageTitle: String,
        searchValue: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        // The map always holds the searchValue key, even when its value is null.
        trackGeneric(
            "track",
            "SEARCH",
            linkedMapOf("searchValue" to searchValue),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackSelectOption(
        pageTitle: String,
        option: String? = null,
        optionValue: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "SELECT_OPTION",
            linkedMapOf("option" to option, "optionValue" to optionValue),
            pageTitle,
            callback
        )
    }

    /**
     * quantity defaults to 0, but an explicit null is passed through into the map as null.
     */
    @JvmOverloads
    fun trackAddToCart(
        pageTitle: String,
        itemName: String? = null,
        quantity: Int? = 0,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "ADD_TO_CART",
            linkedMapOf("itemName" to itemName, "quantity" to quantity),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackRemoveFromCart(
        pageTitle: String,
        itemName: String? = null,
        quantity: Int? = 0,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "REMOVE_FROM_CART",
            linkedMapOf("itemName" to itemName, "quantity" to quantity),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackAddToWishlist(
        pageTitle: String,
        itemName: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "ADD_TO_WISHLIST",
            linkedMapOf("itemName" to itemName),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackRemoveFromWishlist(
        pageTitle: String,
        itemName: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "REMOVE_FROM_WISHLIST",
            linkedMapOf("itemName" to itemName),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackViewContent(
        pageTitle: String,
        contentType: String? = null,
        callback: GarsatiaRequestCallback? = null
    ) {
        trackGeneric(
            "track",
            "VIEW_CONTENT",
            linkedMapOf("contentType" to contentType),
            pageTitle,
            callback
        )
    }

    @JvmOverloads
    fun trackPaste(
        pageTitle: String? = null,
        value: String,
        callback: GarsatiaRequestCallback? = null
    ) {
        // The clipboard is read through the stored Application, so after cleanup cb is null and
        // the first check fails. A missing description or one without text/plain also fails the
        // callback without sending anything.
        val cb = application?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        if (cb?.primaryClipDescription == null
            || cb.primaryClipDescription?.hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN
            ) == false
        ) {
            callback?.failure(
                GarsatiaError(
                    application?.getString(R.string.track_paste_clip_data_null)
                )
            )
            return
        }

        // A plain-text description does not guarantee clip data, so the clip itself is checked
        // again.
        val clipData = cb.primaryClip
        if (clipData == null) {
            callback?.failure(
                GarsatiaError(
                    application?.getString(R.string.track_paste_clip_data_null)
                )
            )
            return
        }

        // Only the first clip item is compared with value; any further items are ignored.
        val clipItem = clipData.getItemAt(0)
        if (clipItem == null) {
            callback?.failure(
                GarsatiaError(
                application?.getString(R.string.track_paste_item_null)
                )
            )
            return
        }

        if (clipItem.text == null) {
            callback?.failure(
                GarsatiaError(
                    application?.getString(R.string.track_paste_pasted_text_null)
                )
            )
            return
        }

        // An event is sent only when the clipboard text equals value exactly. Its type is "paste",
        // not "track", and its properties are a LinkedHashMap built from what ByteUtils returns
        // for value.
        if (clipItem.text.toString() == value) {
            trackGeneric("paste", "PASTE", LinkedHashMap<String, Any?>(ByteUtils.obfuscateInput(value)), pageTitle, callback)
        } else {
            callback?.failure(
                GarsatiaError(
                    application?.getString(R.string.track_paste_negative)
                )
            )
        }
    }

    @JvmOverloads
    fun trackFingerprint(
        callback: GarsatiaRequestCallback? = null
    ) {
        // All work runs on the IO scope, so the call returns at once and results reach the caller
        // only through callback.
        scope?.launch {
            try {
                // A payload failure is reported through handleError, and nothing is sent.
                var payloadFailed = false
                val payload = payloadGenerator.generatePayload(
                    "3.0.3-ravelinandroid", deviceId, customerId, tempCustomerId, object :
                        GarsatiaFailureCallback<Payload>() {
                        override fun failure(error: GarsatiaError) {
                            payloadFailed = true
                            handleError(error, callback)
                        }
                    })
                if (payloadFailed) return@launch

                // The fingerprint is built in a second coroutine. On success it is attached to the
                // payload, and a request tagged "fingerprint" with the current customer id is
                // enqueued with the caller's callback.
                generateFingerprint(object : GarsatiaFailureCallback<Fingerprint>() {
                    override fun success(result: Fingerprint) {
                        payload.android = result
                        LogWrapper.d(GarsatiaSDK.TAG, "FingerPrint = ${payload.android}")

                        val request = fingerprintRequest.prepareRequest(
                            Events(
                                arrayOf(
                                    payload
                                )
                            ),
                            customerId,
                            "fingerprint"
                        )
                        request.enqueue(callback)
                    }

                    override fun failure(error: GarsatiaError) {
                        handleError(error, callback)
                    }
                })
            } catch (e: Exception) {
                // Catches only what is thrown in this coroutine; errors inside the nested
                // fingerprint coroutine are handled in generateFingerprint.
                handleError(GarsatiaError(e.message), callback)
            }
        }
    }

    private fun generateFingerprint(
        callback: GarsatiaCallback<Fingerprint>? = null
    ) {
        scope?.launch {
            try {
                val fingerprint = fingerprintGenerator.generateFingerprint()
                // success runs inside the try, so an exception thrown by the success handler, such
                // as a failing prepareRequest, is turned into a failure call on the same callback.
                callback?.success(fingerprint)
            } catch (e: Exception) {
                callback?.failure(GarsatiaError(e.message))
            }
        }
    }

    /**
     * handleError
     * This method creates a MobileError Rest body
     * that will report events of panic with server info.
     *
     * In addition to that when receiving an error
     * the receiver callback will also receive
     * the failure call
     */
    internal fun handleError(
        exceptionMessage: GarsatiaError,
        callback: GarsatiaRequestCallback? = null
    ) {
        // The report has the current epoch milliseconds, an empty second field, the label "panic"
        // and the error message. It is sent before the callback fails, so a report goes out even
        // when callback is null.
        val mobileReportBody = MobileError(System.currentTimeMillis(), "", "panic", exceptionMessage.message)
        eventTracker.sendMobileReport(mobileReportBody)
        callback?.failure(exceptionMessage)
    }

    companion object {
        /**
         * Volatile so a thread reading outside the lock in createInstance or getSharedInstance
         * sees a fully published instance.
         */
        @Volatile
        private var instance: GarsatiaSDK? = null
        /**
         * canonicalName can be null for local or anonymous classes, so a fixed name is the
         * fallback.
         */
        internal val TAG: String = GarsatiaSDK::class.java.canonicalName ?: "GarsatiaSDK"

        @JvmOverloads
        fun getSharedInstance(
            callback: GarsatiaCallback<GarsatiaSDK>? = null
        ): GarsatiaSDK? {
            // Reads the field once and never creates an instance; before createInstance it fails
            // the callback and returns null.
            val sdk = instance
            return if (sdk != null) {
                callback?.success(sdk)
                sdk
            } else {
                callback?.failure(GarsatiaError("Instance not first created using Application application"))
                null
            }
        }

        /**
         * createInstance
         * This method will make the companion getSharedInstance()
         * usable.
         *
         * It will contain your apiKey and the information integral
         * to the functioning of the SDK.
         *
         * It will also instantiate the dependency Injection container
         * and make some initialisation.
         */
        @JvmOverloads
        fun createInstance(
            application: Application,
            apiKey: String,
            callback: GarsatiaCallback<GarsatiaSDK>? = null
        ): GarsatiaSDK? {
            var sdkInstance: GarsatiaSDK? = null
            try {
                // Double-checked locking: instance is assigned only after initialise returns, so a
                // failed initialise leaves it null and a later call retries. Once an instance
                // exists, later calls return it and ignore their application and apiKey arguments.
                sdkInstance = instance ?: synchronized(this) {
                    instance ?: GarsatiaSDK(
                        application, apiKey
                    ).also {
                        it.initialise(application)
                        instance = it
                    }
                }
                callback?.success(sdkInstance)
            } catch (e: Exception) {
                // On any exception the callback gets the message and null is returned, even if an
                // instance from an earlier call exists.
                callback?.failure(GarsatiaError(e.message))
                return null
            }

            return sdkInstance
        }

        /**
         * cleanup
         * This method is a clean up tool for the Garsatia SDK
         *
         * To be used while terminating the current SDK for future use
         */
        @JvmStatic
        fun cleanup(
            callback: GarsatiaCallback<String>? = null
        ): Unit? {
            // Returns whatever the callback returns, or null when there is no callback, since the
            // branches yield Unit or null.
            return if (instance == null) {
                callback?.failure(GarsatiaError("Instance was not first created using Application application"))
            } else {
                // Cancelling the scope stops any running fingerprint coroutines. The fields are
                // cleared before instance is dropped, so a caller still holding the old object
                // finds no application or scope, and createInstance can build a fresh one.
                synchronized(this) {
                    if (instance != null) {
                        instance?.application = null
                        instance?.coreComponent = null
                        instance?.scope?.cancel()
                        instance?.scope = null
                    }
                    instance = null

                    callback?.success("The Garsatia SDK resources were cleaned successfully")
                }
            }
        }
    }
}

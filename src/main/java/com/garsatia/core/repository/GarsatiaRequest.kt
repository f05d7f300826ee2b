/*
 * Sends an event payload to the endpoint through Retrofit and reports the outcome to an optional
 * callback. When the request fails on the network, or the server answers with a status that
 * warrants it, the request queues a WorkManager job to resend it with exponential backoff. For
 * failures other than network ones, that job is chained with a mobile error report. The payload,
 * customer id and source come from prepareRequest and are read at the moment call, inputData or
 * the report data is built, so prepareRequest has to run before enqueue. Both methods lock on the
 * instance so the sending path and the retry path see one consistent set of fields.
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.model.Events
import com.garsatia.core.model.MobileError
import com.garsatia.core.model.MobileReportRequest
import com.garsatia.core.model.GarsatiaError
import com.garsatia.core.model.GarsatiaJSONError
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.core.util.shouldExpeditedBeSet
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The class is open and its members are properties, so a subclass can swap the endpoint call, the
 * worker classes or the retry settings, and the retry path picks up the change.
 */
@ExperimentalSerializationApi
open class GarsatiaRequest @Inject constructor(
    private val context: Context,
    private val apiKey: String?,
    private val deviceIdWrapper: DeviceIdFacadeContract,
    protected val endpointClient: EndpointService
) : RequestContract {

    /**
     * These three fields are written only by prepareRequest, and only while the instance lock is
     * held. Each enqueue copies them, together with the call built from them, in one locked step.
     */
    protected var payload: Events? = null
    protected var customerId: String? = null
    protected var source: String? = null

    override fun enqueue(callback: GarsatiaRequestCallback?) {
        // A Retrofit Call can run only once, so an executed one is reported to the callback as a
        // failure instead of being enqueued again. What the call sends is kept for its retry,
        // which resends it even if prepareRequest has run again since.
        val (request: Call<Unit>, sent) = synchronized(this) { call to Triple(payload, customerId, source) }
        if (request.isExecuted) {
            val message = "This request is already enqueued"
            callback?.failure(GarsatiaError(message))
            return
        }
        // Execute the request asynchronously with the given callback.
        request.enqueue(object : Callback<Unit> {
            // An IOException counts as a network failure and gets a plain resend. Any other
            // throwable also gets the mobile report chained after the resend. Status 0 marks that
            // no HTTP response was received.
            override fun onFailure(call: Call<Unit>, t: Throwable) {
                val isNetworkFailure = t is IOException
                val garsatiaError = GarsatiaJSONError(
                    0,
                    t.message ?: "",
                    timestamp = System.currentTimeMillis()
                )
                // The retry is scheduled before the callback is told about the failure, so it
                // still runs if the callback throws.
                retrySent(sent, garsatiaError, isNetworkFailure)
                callback?.failure(GarsatiaError(t.message))
            }

            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                if (response.isSuccessful) {
                    // 2xx response
                    callback?.success()
                } else {
                    // An error body that is absent, decodes to null or can't be decoded still fails
                    // the callback, with the HTTP status; no retry runs for it.
                    try {
                        // The error body is decoded as a nullable type. A JSON null therefore
                        // lands in the elvis branch below rather than throwing.
                        val garsatiaError =
                            response.errorBody()?.string()?.let { body ->
                                EncoderDecoder.decoderFormatter.decodeFromString<GarsatiaJSONError?>(body)
                            }
                                .also { error ->
                                    error?.let {
                                        // The branch below uses the status field from the decoded
                                        // body, not response.code(). For example, an HTTP 503
                                        // whose body says status 429 is handled as a 429.
                                        val code = it.status
                                        callback?.failure(GarsatiaError(it.message))
                                        // Only 429 and 500..599 schedule a resend, each chained
                                        // with a mobile report. Statuses 430..449 and those above
                                        // 599 fall to the else branch.
                                        when (code) {
                                            in 1..199 -> {
                                                // The ranges that are not retried only log the
                                                // status. The callback has already been told of the
                                                // failure above.
                                                LogWrapper.d(TAG, code.toString())
                                            }
                                            in 200..399 -> {
                                                LogWrapper.d(TAG, code.toString())
                                            }
                                            in 400..428 -> {
                                                LogWrapper.d(TAG, code.toString())
                                            }
                                            429 -> retrySent(
                                                sent,
                                                it,
                                                isNetworkFail = false
                                            ) // Retry with Too Many HTTP Requests
                                            in 450..499 -> {
                                                LogWrapper.d(TAG, code.toString())
                                            }
                                            in 500..599 -> retrySent(sent, it, isNetworkFail = false)
                                            else -> {
                                                LogWrapper.d(
                                                    TAG,
                                                    "We couldn't capture status code: $code"
                                                )
                                            }
                                        }
                                    }
                                }
                            ?: callback?.failure(GarsatiaError("HTTP ${response.code()}"))
                    } catch (e: Exception) {
                        // A body that is not a valid GarsatiaJSONError ends up here, so the caller
                        // still gets one failure carrying the HTTP code.
                        LogWrapper.d(
                            TAG,
                            "An unexpected object came from an answer. Couldn't parse."
                        )
                        callback?.failure(GarsatiaError("HTTP ${response.code()}"))
                    }
                }
            }
        })
    }

    /**
     * Each read asks the endpoint service for a call built from the current apiKey and payload,
     * with the key sent in the form "token <apiKey>". enqueue reads it under the lock so the call
     * matches the copied fields.
     */
    override val call: Call<Unit>
        get() = endpointClient.doData("token $apiKey", payload)

    /**
     * Both the resend worker and the report worker wait for any connected network before they run.
     */
    override val constraints: Constraints
        get() = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    /**
     * Built at the moment it is read: the payload is serialized to JSON under "Payload", next to
     * the key under "Api".
     */
    override val inputData: Data
        get() = Data.Builder()
            .putString("Api", apiKey)
            .putString(
                "Payload",
                EncoderDecoder.encoderFormatter.encodeToString(payload)
            )
            .build()

    override
    /**
     * Wraps the one error together with the current source, customer id and device id into a
     * report with a fixed app id and requestor, serialized under "MobileReportRequest".
     */
    fun getMobileReportInputData(garsatiaError: GarsatiaJSONError): Data {
        val mobileError = MobileError(garsatiaError, source)
        val mobileRequestModel = MobileReportRequest(
            appId = "3.0.3-ravelinandroid",
            requestor = "android",
            customerId = customerId,
            deviceId = deviceIdWrapper.id
        ).apply { errors = listOf(mobileError) }
        return Data.Builder().putString("Api", apiKey)
            .putString(
                "MobileReportRequest",
                EncoderDecoder.encoderFormatter.encodeToString(mobileRequestModel)
            )
            .build()
    }

    override val workerClass: Class<out ListenableWorker>
        get() = GarsatiaWorker::class.java

    override val workerTag: String
        get() = "GarsatiaSendInformation"

    /**
     * A 1 second exponential backoff. WorkManager raises any backoff below its 10 second minimum
     * up to that minimum.
     */
    override val backoffCriteria: Triple<BackoffPolicy, Long, TimeUnit>
        get() = Triple(BackoffPolicy.EXPONENTIAL, 1L, TimeUnit.SECONDS)

    override val mobileReportClass: Class<out ListenableWorker>
        get() = MobileReportWorker::class.java

    /**
     * Runs retryFailedEnqueue with the fields set back to what the failed call sent, then puts back
     * the ones a later prepareRequest set.
     */
    @Synchronized
    private fun retrySent(
        sent: Triple<Events?, String?, String?>,
        garsatiaError: GarsatiaJSONError,
        isNetworkFail: Boolean
    ) {
        // This method and prepareRequest both lock on this instance, and the lock is reentrant. No
        // other thread can change the fields between the three steps. For example, if
        // prepareRequest set payload B after payload A was sent, the retry is built from A and B
        // is then put back.
        val latest = Triple(payload, customerId, source)
        prepareRequest(sent.first, sent.second, sent.third)
        retryFailedEnqueue(garsatiaError, isNetworkFail)
        prepareRequest(latest.first, latest.second, latest.third)
    }

    override fun retryFailedEnqueue(
        garsatiaError: GarsatiaJSONError,
        isNetworkFail: Boolean
    ) {
        // inputData and the report's fields are read now, from what prepareRequest last set.
        val requestBuilder = OneTimeWorkRequest.Builder(workerClass)
            .setInputData(inputData)
            .setConstraints(constraints)
            .shouldExpeditedBeSet()
            .setBackoffCriteria(
                backoffCriteria.first,
                backoffCriteria.second,
                backoffCriteria.third
            ).addTag(workerTag).build()

        // beginWith only starts a chain; nothing runs until enqueue is called on the continuation.
        val workManager = WorkManager.getInstance(context)
            .beginWith(requestBuilder)
        // With then, the report worker starts only after the resend worker succeeds. The report
        // request carries no workerTag.
        if (!isNetworkFail) {
            val mobileRequestBuilder = OneTimeWorkRequest.Builder(mobileReportClass)
                .setInputData(getMobileReportInputData(garsatiaError))
                .setConstraints(constraints)
                .shouldExpeditedBeSet()
                .setBackoffCriteria(
                    backoffCriteria.first,
                    backoffCriteria.second,
                    backoffCriteria.third
                ).build()
            workManager
                .then(mobileRequestBuilder).enqueue()
        } else {
            workManager.enqueue()
        }
    }

    /**
     * Returns this so a caller can chain straight into enqueue, as in prepareRequest(events,
     * id).enqueue(cb).
     */
    @Synchronized
    override fun prepareRequest(
        payload: Events?,
        customerId: String?,
        source: String?
    ): RequestContract {
        this.payload = payload
        this.customerId = customerId
        this.source = source
        return this
    }

    companion object {
        /**
         * canonicalName can be null, for example for local or anonymous classes, so a literal name
         * is used as a fallback.
         */
        private val TAG: String = GarsatiaRequest::class.java.canonicalName ?: "GarsatiaRequest"
    }
}

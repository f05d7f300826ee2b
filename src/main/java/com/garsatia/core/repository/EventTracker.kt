/*
 * Reports mobile errors and forwards clickstream events. An error report is serialized into
 * WorkManager input data and run by MobileReportWorker as a one-time job once the network is
 * connected, retrying with exponential backoff. Clickstream events skip WorkManager and go
 * straight through the injected request's prepareRequest and enqueue. The mutable customerId is
 * the shared state: updateCustomerId replaces it, and both paths read it at call time, so later
 * reports and events carry the new value.
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.model.Events
import com.garsatia.core.model.MobileError
import com.garsatia.core.model.MobileReportRequest
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import com.garsatia.core.util.shouldExpeditedBeSet
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encodeToString

@ExperimentalSerializationApi
class EventTracker @Inject constructor(
    private val apiKey: String,
    private var customerId: String? = null,
    private val context: Context,
    private val deviceIdWrapper: DeviceIdFacadeContract,
    @Named("garsatia request") private val garsatiaRequest: RequestContract
) : EventTrackerContract {

    /**
     * Function to create a [MobileReportWorker] and enqueue to [WorkManager]
     */
    override fun sendMobileReport(mobileError: MobileError) {
        // The report's errors list is set to hold just this one error, so each call sends exactly
        // one error.
        val mobileReportRequest = generateMobileReportRequest().apply {
            errors = listOf(mobileError)
        }
        val encoderFormatter = EncoderDecoder.encoderFormatter
        // WorkManager Data holds only simple values, so the request is encoded to a string with
        // the shared encoder and stored next to the API key.
        val data = Data.Builder()
            .putString("Api", apiKey)
            .putString(
                "MobileReportRequest",
                encoderFormatter.encodeToString(mobileReportRequest)
            )
            .build()
        // With the exponential policy the first retry waits 10 seconds and each later wait
        // doubles, e.g. 10s, 20s, 40s.
        val sendMobileErrorRequest =
            OneTimeWorkRequest.Builder(MobileReportWorker::class.java)
                .setInputData(data)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .shouldExpeditedBeSet()
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
                .build()
        // Each call enqueues a new chain under no unique name, so reporting the same error twice
        // schedules two separate jobs.
        WorkManager
            .getInstance(context)
            .beginWith(sendMobileErrorRequest)
            .enqueue()
    }

    /**
     * Function to send Clickstream analytics data to Garsatia
     */
    override fun sendToGarsatia(payload: Events, callback: GarsatiaRequestCallback?) {
        // The customer id is read at this moment, so the event is tagged with whichever id was set
        // most recently.
        garsatiaRequest
            .prepareRequest(payload = payload, customerId = customerId, source = "clickstream")
            .enqueue(callback = callback)
    }

    /**
     * Function to update the [customerId]
     */
    override fun updateCustomerId(customerId: String?) {
        this.customerId = customerId
    }

    /**
     * The device id is read from the wrapper each time a report is built.
     */
    private fun generateMobileReportRequest() = MobileReportRequest(
        appId = "3.0.3-ravelinandroid",
        requestor = "android",
        customerId = customerId,
        deviceId = deviceIdWrapper.id
    )
}

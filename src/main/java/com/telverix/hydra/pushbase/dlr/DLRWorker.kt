/*
 * Turns a delivery-report request passed in as WorkManager input (an event name plus a JSON
 * attribute string) into a "DLR" event, stores it in the SDK's local event queue, then tries to
 * send that queue at once. Each outcome maps to a WorkManager result: missing input fails the work
 * for good, an SDK or database that isn't ready asks for a retry, a blank CUID drops the event
 * with success, and any other uncaught exception asks for a retry.
 */
package com.telverix.hydra.pushbase.dlr

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.event.Event
import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.android.sdk.utils.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

class DLRWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val eventName = inputData.getString("dlr_event_type")
            val attributesJson = inputData.getString("attributes")

            Logger.d("DLR Worker: Processing DLR for event: $eventName")

            // Bad input will not get better on a later run, so failure ends the work; null and
            // blank values are treated the same.
            if (eventName.isNullOrBlank() || attributesJson.isNullOrBlank()) {
                Logger.e("DLR Worker: Invalid input data")
                return@withContext Result.failure()
            }

            val hydraAPI = HydraAPI.getDefaultInstance(applicationContext)
            // Retry lets WorkManager run the job again later, when the SDK instance may have been
            // set up.
            if (hydraAPI == null) {
                Logger.e("DLR Worker: SDK instance not available, will retry")
                return@withContext Result.retry()
            }

            val databaseManager = hydraAPI.coreState.databaseManager
            if (databaseManager == null) {
                Logger.e("DLR Worker: Database manager not available, will retry")
                return@withContext Result.retry()
            }

            // A blank CUID returns success, so this report is dropped rather than retried.
            val cuid = SharedPrefsHelper.read("CUID", "")
            if (cuid.isBlank()) {
                Logger.w("DLR Worker: CUID is empty, cannot queue DLR event")
                return@withContext Result.success()
            }

            // The stored CUID replaces any "cuid" key in the attributes; if the attributes are not
            // valid JSON (e.g. "{"), the event is still sent, with {"cuid": <cuid>} as its only
            // property.
            val propertiesJson = try {
                JSONObject(attributesJson).apply {
                    put("cuid", cuid)
                }
            } catch (e: Exception) {
                Logger.e("DLR Worker: Failed to parse attributes: ${e.message}")
                JSONObject().apply { put("cuid", cuid) }
            }

            // Each run makes a new random id and timestamp, so a rerun of the same input queues a
            // separate event.
            val eventId = UUID.randomUUID().toString()
            val timestamp = Util.getCurrentTimeStamp()
            val event = Event(
                cuid,
                "DLR",
                eventName,
                eventId,
                timestamp,
                propertiesJson
            )

            // The event is written to the database before any send, so it survives a failed flush
            // or process death.
            databaseManager.queueEventToDB(
                applicationContext,
                event,
                EventType.EVENT_DLR
            )

            Logger.d("DLR Worker: Event persisted to DB: $eventName")

            // A failed flush is not fatal: the event stays queued in the DB
            try {
                val eventManager = hydraAPI.coreState.eventManager
                // With no event manager the flush is skipped without logging, and the event waits
                // in the database.
                eventManager?.let {
                    Logger.d("DLR Worker: Attempting immediate flush for: $eventName")
                    it.flushQueueSync(applicationContext, EventType.EVENT_DLR)
                    Logger.d("DLR Worker: Flush completed for: $eventName")
                }
            } catch (e: Exception) {
                Logger.w("DLR Worker: Flush attempt failed (event still in DB): ${e.message}")
            }

            Result.success()

        } catch (e: Exception) {
            Logger.e("DLR Worker: Exception occurred: ${e.message}")
            Result.retry()
        }
    }
}

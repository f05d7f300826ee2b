package com.telverix.hydra.pushbase.dlr

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.telverix.hydra.android.sdk.utils.Logger
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * WorkManager implementation for DLR events
 * Schedules background delivery of DLR events with backoff retry
 */
class DLRWorkManager {
    
    companion object {
        private const val WORK_NAME_DLR_IMMEDIATE = "hydra_dlr_immediate_work"
        private const val WORK_NAME_DLR_SYNC = "hydra_dlr_sync_work"
        
        // Input data keys
        const val KEY_DLR_EVENT_TYPE = "dlr_event_type"
        const val KEY_ATTRIBUTES = "attributes"
        
        /**
         * Schedule immediate DLR work
         * This will trigger a one-time work request with retry logic
         */
        fun scheduleImmediateDLRWork(context: Context, eventName: String, attributes: Map<String, Any>) {
            // Errors while building or enqueuing are logged and swallowed, so the caller cannot
            // tell the event was not scheduled.
            try {
                // Create input data
                val inputData = createWorkData(eventName, attributes)
                
                // Create constraints (network required)
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                
                // Create one-time work request with retry policy
                val scope = attributes["scope"] as? String ?: "unknown"
                // Runs after 2 seconds once a network is up; retries back off exponentially from
                // 15 seconds (15, 30, 60 s). With KEEP, a second request whose scope and event
                // name match one still pending or running is dropped. For example, scope "a" with
                // NOTIFICATION_SHOWN gives hydra_dlr_immediate_work_a_NOTIFICATION_SHOWN.
                val workRequest = OneTimeWorkRequestBuilder<DLRWorker>()
                    .setInputData(inputData)
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        15, TimeUnit.SECONDS
                    )
                    .setInitialDelay(2, TimeUnit.SECONDS)
                    .addTag("DLR_IMMEDIATE")
                    .addTag("scope_$scope")
                    .build()
                
                // Enqueue the work with unique name per scope and event
                WorkManager.getInstance(context).enqueueUniqueWork(
                    "${WORK_NAME_DLR_IMMEDIATE}_${scope}_$eventName",
                    ExistingWorkPolicy.KEEP, // Keep existing to prevent duplicates
                    workRequest
                )
                
                Logger.d("DLR WorkManager: Scheduled immediate work for scope $scope, event: $eventName")
                
            } catch (e: Exception) {
                Logger.e("DLR WorkManager: Failed to schedule immediate work: ${e.message}")
            }
        }
        
        /**
         * Schedule periodic DLR sync work
         * This will create a recurring work request for periodic DLR sync
         */
        fun scheduleDLRSyncWork(context: Context) {
            // Runs once per 15-minute period, the WorkManager minimum, within the last 5 minutes
            // of it. It needs a network and a battery that is not low. KEEP leaves an already
            // enqueued request in place, so changed settings here do not replace it.
            try {
                // Create constraints (network required)
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
                
                // Create periodic work request (every 15 minutes)
                val workRequest = PeriodicWorkRequestBuilder<DLRSyncWorker>(
                    15, TimeUnit.MINUTES, // Repeat every 15 minutes
                    5, TimeUnit.MINUTES   // With 5 minutes flex time
                )
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30, TimeUnit.SECONDS
                    )
                    .addTag("DLR_SYNC")
                    .build()
                
                // Enqueue the periodic work
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    WORK_NAME_DLR_SYNC,
                    ExistingPeriodicWorkPolicy.KEEP,
                    workRequest
                )
                
                Logger.d("DLR WorkManager: Scheduled periodic sync work")
                
            } catch (e: Exception) {
                Logger.e("DLR WorkManager: Failed to schedule sync work: ${e.message}")
            }
        }
        
        /**
         * Cancel all DLR work
         */
        fun cancelAllDLRWork(context: Context) {
            // Immediate requests each have their own unique name, so they are cancelled through
            // their shared tag; the periodic request is cancelled by name.
            WorkManager.getInstance(context).cancelAllWorkByTag("DLR_IMMEDIATE")
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME_DLR_SYNC)
            Logger.d("DLR WorkManager: Cancelled all DLR work")
        }
        
        /**
         * Create work input data
         * Converts DLR event data to WorkManager Data format
         */
        private fun createWorkData(eventName: String, attributes: Map<String, Any>): Data {
            // Data holds only primitives and strings, so attributes travel as one JSON string and
            // must fit Data's size limit.
            val attributesJson = JSONObject(attributes).toString()
            
            return Data.Builder()
                .putString(KEY_DLR_EVENT_TYPE, eventName)
                .putString(KEY_ATTRIBUTES, attributesJson)
                .build()
        }
    }
}

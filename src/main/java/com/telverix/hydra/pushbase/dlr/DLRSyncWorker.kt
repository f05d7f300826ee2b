package com.telverix.hydra.pushbase.dlr

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WorkManager worker for periodic DLR sync
 * Periodically flushes pending events for retry
 * Only runs when SDK is initialized
 */
class DLRSyncWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Every path returns Result.success(), so WorkManager never retries a run and the backoff set
     * for the periodic request does not apply; the next attempt comes with the next period.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            Logger.d("DLR Sync Worker: Starting periodic DLR sync")
            
            // Check if SDK is initialized
            val sdkInstance = HydraAPI.getDefaultInstance(applicationContext)
            // A missing SDK instance ends the run quietly, since a retry would not create one.
            if (sdkInstance == null) {
                Logger.w("DLR Sync Worker: SDK instance not available")
                return@withContext Result.success() // Don't retry if SDK not initialized
            }
            
            // Check if analytics manager is available
            if (sdkInstance.coreState.analyticManager == null) {
                Logger.w("DLR Sync Worker: Analytics manager not available")
                return@withContext Result.success()
            }
            
            // Force flush any pending events
            val syncSuccess = forceFlushAllPendingEvents()
            
            Logger.d("DLR Sync Worker: Periodic sync completed, success: $syncSuccess")
            
            // Always return success
            Result.success()
            
        } catch (e: Exception) {
            Logger.e("DLR Sync Worker: Exception occurred: ${e.message}")
            
            // Don't retry on exceptions
            Result.success()
        }
    }
    
    /**
     * The result is only logged.
     */
    private suspend fun forceFlushAllPendingEvents(): Boolean {
        return try {
            // Get the SDK instance and force flush
            val sdk = HydraAPI.getDefaultInstance(applicationContext)
            // A null anywhere in this chain skips the flush but still returns true; true only
            // means no exception was thrown.
            sdk?.coreState?.eventManager?.scheduleQueueFlush(applicationContext, EventType.EVENT_FAILURE_RETRY)
            true
        } catch (e: Exception) {
            Logger.e("DLR Sync Worker: Failed to flush pending events: ${e.message}")
            false
        }
    }
}

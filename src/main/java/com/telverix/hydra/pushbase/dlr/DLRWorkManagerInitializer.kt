package com.telverix.hydra.pushbase.dlr

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger

/**
 * Initializer for DLR WorkManager functionality
 */
object DLRWorkManagerInitializer {
    
    /**
     * Held in memory only. After a process restart initialize schedules again, and KEEP then
     * leaves the existing periodic work untouched.
     */
    private var isInitialized = false
    
    /**
     * Initialize DLR WorkManager functionality
     */
    fun initialize(context: Context) {
        if (isInitialized) {
            Logger.d("DLR WorkManager: Already initialized, skipping")
            return
        }
        
        try {
            // Schedule the periodic sync work
            DLRWorkManager.scheduleDLRSyncWork(context)
            // scheduleDLRSyncWork catches its own exceptions, so this is set even when scheduling
            // failed.
            isInitialized = true
            Logger.d("DLR WorkManager: Successfully initialized")
        } catch (e: Exception) {
            Logger.e("DLR WorkManager: Failed to initialize: ${e.message}")
        }
    }
    
    /**
     * Clean up DLR WorkManager functionality
     */
    fun cleanup(context: Context) {
        try {
            DLRWorkManager.cancelAllDLRWork(context)
            // Cleared so a later initialize schedules the cancelled periodic work again.
            isInitialized = false
            Logger.d("DLR WorkManager: Successfully cleaned up")
        } catch (e: Exception) {
            Logger.e("DLR WorkManager: Failed to cleanup: ${e.message}")
        }
    }
    
    /**
     * Check if DLR WorkManager is initialized
     */
    fun isInitialized(): Boolean = isInitialized
}

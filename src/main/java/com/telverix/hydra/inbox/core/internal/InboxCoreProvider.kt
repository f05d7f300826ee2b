/*
 * Hands out the inbox core's collaborators, reading the database and analytics managers from the
 * default HydraAPI instance.
 */
package com.telverix.hydra.inbox.core.internal

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.database.DBManager

internal object InboxCoreProvider {

    private var inboxProcessor: InboxProcessor? = null

    fun getDBManager(context: Context): DBManager? {
        return HydraAPI.getDefaultInstance(context)?.coreState?.databaseManager
    }

    private var trackingManager: TrackingManager? = null

    fun getTrackingManager(context: Context): TrackingManager? {
        // Each call builds a new instance and overwrites the field, as getInboxProcessor also
        // does; a null analytics manager gives a tracker whose logging does nothing.
        trackingManager = TrackingManager(
            HydraAPI.getDefaultInstance(context)?.coreState?.analyticManager
        )
        return trackingManager
    }

    fun getInboxProcessor(): InboxProcessor? {
        inboxProcessor = InboxProcessor()
        return inboxProcessor
    }
}

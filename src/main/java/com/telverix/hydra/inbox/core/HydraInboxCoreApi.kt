package com.telverix.hydra.inbox.core

import android.content.Context
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.inbox.core.internal.InboxCoreProvider
import com.telverix.hydra.inbox.core.listener.OnMessagesAvailableListener
import com.telverix.hydra.inbox.core.listener.UnReadCountListener
import com.telverix.hydra.inbox.core.model.InboxMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HydraInboxCoreApi {

    private val tag = "HydraInboxCoreApi"

    companion object {
        private var instance: HydraInboxCoreApi? = null

        @JvmStatic
        fun getInstance(): HydraInboxCoreApi {
            if (instance == null) {
                // Checked again inside the lock so two threads that both saw null still create
                // only one instance.
                synchronized(HydraInboxCoreApi::class.java) {
                    if (instance == null) {
                        instance = HydraInboxCoreApi()
                    }
                }
            }
            // Non-null here because the block above assigns it whenever it was null.
            return instance!!
        }
    }


    /**
     * Collects inbox messages
     *
     * @param context Application Context
     * @param listener OnMessagesAvailableListener to be called with the InboxMessage List
     */

    fun fetchInboxMessages(context: Context, listener: OnMessagesAvailableListener) {
        // Each call gets a fresh InboxProcessor from the provider. If none is returned, the
        // request is skipped and the listener is never called.
        InboxCoreProvider.getInboxProcessor()?.fetchInboxMessages(context, listener)
    }

    /**
     * Counts the unread inbox messages and notifies the listener with the result.
     *
     * @param context     the application context.
     * @param listener    the callback to receive the unread message count.
     */
    fun getUnReadMessagesCount(context: Context, listener: UnReadCountListener) {
        // Launch a coroutine on the main dispatcher
        CoroutineScope(Dispatchers.Main).launch {

            InboxCoreProvider.getInboxProcessor()
                ?.getUnReadMessagesCount(context, listener)
        }
    }


    /**
     * Deletes a specified inbox message
     *
     * @param context Application Context
     * @param inboxMessage InboxMessage
     */

    fun deleteInboxMessage(context: Context, inboxMessage: InboxMessage) {
        InboxCoreProvider.getInboxProcessor()?.deleteInboxMessage(context, inboxMessage)
    }

    /**
     * Takes the stored database entity rather than an InboxMessage, for callers that already hold
     * the row.
     */
    fun deleteInboxMessageFromDB(context: Context, inboxEntity: InboxEntity) {
        InboxCoreProvider.getInboxProcessor()?.deleteInboxMessageFromDB(context, inboxEntity)
    }

    /**
     * Deletes all inbox messages
     *
     * @param context Application Context
     */

    fun deleteAllInboxMessages(context: Context) {
        InboxCoreProvider.getInboxProcessor()?.deleteAllInboxMessages(context)
    }

    /**
     * Resets the expand status of all inbox messages
     *
     * @param context Application Context
     * @param isExpanded expand status to set
     */
    fun resetAllInboxMessagesExpandStatus(context: Context, isExpanded: Boolean) {
        InboxCoreProvider.getInboxProcessor()?.resetAllInboxMessagesExpandStatus(context, isExpanded)
    }

    /**
     * Updates message with the stored expand status
     *
     * @param inboxMessage
     * @param isExpanded
     */
    fun updateInboxMessageExpandedState(
        context: Context, inboxMessage: InboxMessage, isExpanded: Boolean
    ) {
        InboxCoreProvider.getInboxProcessor()
            ?.updateInboxMessageExpandedState(context, inboxMessage, isExpanded)
    }

    /**
     * Caters to message Item Click event
     *
     * @param context
     * @param inboxMessage
     */
    fun trackInboxMessageClick(context: Context, inboxMessage: InboxMessage) {
        InboxCoreProvider.getInboxProcessor()?.trackInboxMessageClick(context, inboxMessage)
    }
}

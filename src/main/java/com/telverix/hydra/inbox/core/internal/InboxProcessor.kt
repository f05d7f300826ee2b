package com.telverix.hydra.inbox.core.internal

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.inbox.core.listener.OnMessagesAvailableListener
import com.telverix.hydra.inbox.core.listener.UnReadCountListener
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.core.model.MarshallingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class InboxProcessor {

    /**
     * Asynchronously fetches all inbox messages from the database for the current user and account.
     *
     * Runs on a background thread using coroutines, and delivers the result to the main thread via
     * the provided [OnMessagesAvailableListener].
     *
     * @param context Android context used to access the database manager.
     * @param listener Callback to receive the fetched list of [InboxMessage] on the main thread.
     */
    fun fetchInboxMessages(context: Context, listener: OnMessagesAvailableListener) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                // The query is keyed by the CUID from shared prefs and the configured account id,
                // each falling back to "" when absent. The offset falls back to 20 when the config
                // or its notification-center config is null.
                val inboxEntities =
                    InboxCoreProvider.getDBManager(context)?.getAllInboxMessages(
                        SharedPrefsHelper.read("CUID", ""),
                        HydraAPI.defaultConfig?.accountId ?: "",
                        HydraAPI.defaultConfig?.notificationCenterConfig?.notificationCenterOffset
                            ?: Constants.INBOX_MESSAGE_DISPLAY_LIST_COUNT
                    )
                val inboxMessages = MarshallingHelper.convertToInboxMessages(inboxEntities)
                // Switches to the main thread so the listener is always called there from this
                // path.
                withContext(Dispatchers.Main) {
                    listener.onMessagesAvailable(inboxMessages)
                }
                } catch (e: Exception) {
                    Logger.v("fetchInboxMessages() : $e")
                    withContext(Dispatchers.Main) {
                        listener.onMessagesAvailable(emptyList())
                    }
                }
            }
        } catch (e: Exception) {
            Logger.v("fetchInboxMessages() : $e")
            // When launching fails, an empty list is still reported on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                listener.onMessagesAvailable(emptyList())
            }
        }
    }

    /**
     * Serialises getUnReadMessagesCount, so concurrent callers query and report their counts one
     * at a time.
     */
    private val mutex = Mutex()

    /**
     * Obtains count of unread messages associated with current CUID and current dashboard.
     *
     * Delivers the result via the provided [UnReadCountListener]; reports 0 when the database
     * is unavailable or an error occurs.
     *
     * @param context Android context used to access the database manager.
     * @param listener Callback to receive the count of unread messages of type [Int].
     */
    suspend fun getUnReadMessagesCount(context: Context, listener: UnReadCountListener) {
        try {
            // The listener runs while the lock is held. Mutex is not reentrant, so a listener that
            // calls getUnReadMessagesCount again and waits on it would suspend forever.
            mutex.withLock {
                // The count is 0 when no database manager is available.
                val unreadCount =
                    InboxCoreProvider.getDBManager(context)?.getUnreadMessageCount(
                        SharedPrefsHelper.read("CUID", ""),
                        HydraAPI.defaultConfig?.accountId ?: ""
                    ) ?: 0
                listener.onCountAvailable(unreadCount)
            }
        } catch (e: Exception) {
            Logger.v("getUnReadMessagesCount() : $e")
            // withLock releases the mutex before this runs, so later calls are not blocked after a
            // failure.
            listener.onCountAvailable(0)
        }
    }

    /**
     * Deletes an inbox message based on its scope and tracks the deletion.
     * The deletion and tracking are performed asynchronously on the IO dispatcher.
     * @param context The context used to access the database and tracking manager.
     * @param inboxMessage The InboxMessage object containing the scope to be deleted.
     */
    fun deleteInboxMessage(context: Context, inboxMessage: InboxMessage) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // The delete is limited to the message's scope under the current CUID and account
                // id.
                InboxCoreProvider.getDBManager(context)?.deleteInboxMessageWithScope(
                    inboxMessage.scope,
                    SharedPrefsHelper.read("CUID", ""),
                    HydraAPI.defaultConfig?.accountId ?: ""
                )
                Logger.v("deleteInboxMessageFromDB() : $inboxMessage deleted")
                // Tracking runs on the IO thread after the delete call returns.
                trackInboxMessageDeleted(context, inboxMessage)
            }
        } catch (e: Exception) {
            Logger.v("deleteInboxMessageFromDB() : $e")
        }
    }

    /**
     * Deletes an inbox entity message from the database.
     * This will not be tracked as dismissed
     * The deletion is performed asynchronously on the IO dispatcher.
     * @param context The context used to access the database.
     * @param inboxEntity The InboxEntity object to be deleted.
     */
    fun deleteInboxMessageFromDB(context: Context, inboxEntity: InboxEntity) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // Removes the entity directly and logs no deletion for it, unlike
                // deleteInboxMessage.
                InboxCoreProvider.getDBManager(context)?.deleteInboxMessage(inboxEntity)
                Logger.v("deleteInboxMessageFromDB() : $inboxEntity deleted")
            }
        } catch (e: Exception) {
            Logger.v("deleteInboxMessage() : $e")
        }
    }

    /**
     * Deletes all inbox messages from the database.
     * The deletion is performed asynchronously on the IO dispatcher.
     * It will track for deletion for each message to be deleted.
     */
    fun deleteAllInboxMessages(context: Context) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // The messages are read and tracked before the delete below, in this coroutine.
                // The query passes the notificationCenterOffset (default 20).
                MarshallingHelper.convertToInboxMessages(
                    InboxCoreProvider.getDBManager(context)?.getAllInboxMessages(
                        SharedPrefsHelper.read("CUID", ""),
                        HydraAPI.defaultConfig?.accountId ?: "",
                        HydraAPI.defaultConfig?.notificationCenterConfig?.notificationCenterOffset
                            ?: Constants.INBOX_MESSAGE_DISPLAY_LIST_COUNT
                    )
                ).forEach { inboxMessage -> trackInboxMessageDeleted(context, inboxMessage) }

                // Removes every message for the current CUID and account id.
                InboxCoreProvider.getDBManager(context)?.deleteAllInboxMessages(
                    SharedPrefsHelper.read("CUID", ""),
                    HydraAPI.defaultConfig?.accountId ?: ""
                )

                Logger.v("deleteAllInboxMessages()")
            }
        } catch (e: Exception) {
            Logger.v("deleteAllInboxMessages() : $e")
        }
    }

    /**
     * Resets the expand status of all inbox messages to the specified value.
     * @param context The context used to access the database.
     * @param isExpanded The Boolean value to set as the expanded status for all inbox messages.
     */
    fun resetAllInboxMessagesExpandStatus(context: Context, isExpanded: Boolean) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // Ends the coroutine without any update when there is no database manager.
                val inboxEntities =
                    InboxCoreProvider.getDBManager(context)?.getAllInboxMessages(
                        SharedPrefsHelper.read("CUID", ""),
                        HydraAPI.defaultConfig?.accountId ?: "",
                        HydraAPI.defaultConfig?.notificationCenterConfig?.notificationCenterOffset
                            ?: Constants.INBOX_MESSAGE_DISPLAY_LIST_COUNT
                    ) ?: return@launch

                // One update per message, keyed by scope. The database manager, CUID and account
                // id are read again on each pass.
                inboxEntities.forEach { inboxEntity ->
                    InboxCoreProvider.getDBManager(context)?.updateInboxMessageExpandStatus(
                        isExpanded = isExpanded,
                        scope = inboxEntity.scope,
                        SharedPrefsHelper.read("CUID", ""),
                        HydraAPI.defaultConfig?.accountId ?: ""
                    )
                }
            }
            // Logged once the coroutine is launched, not after the updates finish.
            Logger.v("resetAllInboxMessagesExpandStatus")
        } catch (e: Exception) {
            Logger.v("updateExpandedState() : $e")
        }
    }

    /**
     * Updates the expanded state of an inbox message in the database.
     * The update is performed asynchronously on the IO dispatcher.
     * @param context The context used to access the database.
     * @param inboxMessage The InboxMessage object for which the expanded state is to be updated.
     * @param isExpanded The Boolean value to set as the expanded state for the inbox message.
     */
    fun updateInboxMessageExpandedState(
        context: Context,
        inboxMessage: InboxMessage,
        isExpanded: Boolean
    ) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                InboxCoreProvider.getDBManager(context)?.updateInboxMessageExpandStatus(
                    isExpanded = isExpanded,
                    scope = inboxMessage.scope,
                    SharedPrefsHelper.read("CUID", ""),
                    HydraAPI.defaultConfig?.accountId ?: ""
                )
            }
        } catch (e: Exception) {
            Logger.v("updateExpandedState() : $e")
        }
    }

    /**
     * This function is used to update the read status of a notification in the database and to track the click action.
     *
     * @param context The context in which the function is called.
     * @param inboxMessage The inbox message to track the click action for.
     */
    fun trackInboxMessageClick(context: Context, inboxMessage: InboxMessage) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // Stores inboxMessage.isRead exactly as passed; this method never sets it itself.
                InboxCoreProvider.getDBManager(context)?.updateInboxMessageReadStatus(
                    isRead = inboxMessage.isRead,
                    scope = inboxMessage.scope,
                    SharedPrefsHelper.read("CUID", ""),
                    HydraAPI.defaultConfig?.accountId ?: ""
                )
            }
            // The click is logged on the caller's thread right away and does not wait for the
            // read-status update launched above.
            InboxCoreProvider.getTrackingManager(context)
                ?.logMessageClick(inboxMessage)
        } catch (e: Exception) {
            Logger.v("trackInboxMessageClick() : $e")
        }
    }

    /**
     * This function is used to track the deletion of an inbox message.
     * If trackingManager not null, will call notification delete logs.
     * @param context The context in which the function is called.
     * @param inboxMessage The inbox message to track the deletion for.
     */
    fun trackInboxMessageDeleted(context: Context, inboxMessage: InboxMessage) {
        try {
            // Does nothing when there is no tracking manager. Errors are only logged, so callers
            // never see them.
            InboxCoreProvider.getTrackingManager(context)?.logMessageDeleted(inboxMessage)
            Logger.v("trackInboxMessageDeleted() $inboxMessage")
        } catch (e: Exception) {
            Logger.v("trackInboxMessageDeleted() : $e")
        }
    }
}

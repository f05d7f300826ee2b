/*
 * Exposes the inbox core API to JS through promise-based calls. The two read methods pass a
 * listener to HydraInboxCoreApi and resolve the promise from inside that callback, so the result
 * arrives asynchronously. The mark-read and delete methods convert the JS map with toInboxMessage
 * and call the core API. They resolve true straight after, or false when no message could be
 * built. Every call dereferences HydraCore.appContext with !!, so it must be set first.
 */
package com.nortavio.hydrasdk

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.core.HydraInboxCoreApi
import com.telverix.hydra.inbox.core.listener.OnMessagesAvailableListener
import com.telverix.hydra.inbox.core.listener.UnReadCountListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

object HydraInbox {
    private val TAG = "HydraInbox"

    fun getInboxMessages(promise: Promise?) {
        val logTAG = "${TAG}.getInboxMessages"
        // Each message's map is wrapped with Arguments.makeNativeMap and pushed into a JS array in
        // the order the SDK gives. An empty result resolves with an empty array.
        val listener = OnMessagesAvailableListener { inboxMessages ->
            Logger.d(logTAG,"got ${inboxMessages.size} messages");
            val processedList = Arguments.createArray()
            for (inboxMessage in inboxMessages) {
                processedList.pushMap(Arguments.makeNativeMap(inboxMessage.toMap()))
            }
            Logger.d(logTAG,"resolving promise with processedList = $processedList");
            promise?.resolve(processedList)
        };

        Logger.d(logTAG,"fetching inbox messages");
        HydraInboxCoreApi.getInstance().fetchInboxMessages(HydraCore.appContext!!, listener);
    }

    fun getUnreadInboxMessagesCount(promise: Promise?) {
        val logTAG = "${TAG}.getUnreadInboxMessagesCount"
        val listener: UnReadCountListener = UnReadCountListener { count ->
            Logger.d(logTAG, "Received unread message count is " + count);
            // The count goes to JS as a number, so zero unread resolves with 0 rather than false.
            promise?.resolve(count);
        };

        Logger.d(logTAG,"getting unread message count");
        HydraInboxCoreApi.getInstance().getUnReadMessagesCount(HydraCore.appContext!!, listener);
    }

    fun markInboxMessageAsRead(inboxMessage: ReadableMap?, promise: Promise?) {
        val logTAG = "${TAG}.markInboxMessageAsRead"
        Logger.d(logTAG, "marking inboxMessage as read, input message = $inboxMessage")
        // Null when the input map is null or toInboxMessage yields null; both lead to resolving
        // false below.
        val message = inboxMessage?.toMap()?.toInboxMessage()

        if (message != null) {
            // Stored as given, so it is marked read here first, as the inbox list does on a click.
            message.isRead = true
            HydraInboxCoreApi.getInstance().trackInboxMessageClick(HydraCore.appContext!!, message);
            promise?.resolve(true);
            Logger.d(logTAG, "Inbox message marked read successfully");
        } else {
            Logger.d(logTAG, "Invalid inbox message details");
            promise?.resolve(false);
        }
    }

    fun deleteInboxMessage(inboxMessage: ReadableMap?, promise: Promise?) {
        val logTAG = "${TAG}.deleteInboxMessage"
        Logger.d(logTAG, "Deleting inbox message, input message = $inboxMessage")
        val message = inboxMessage?.toMap()?.toInboxMessage()

        if (message != null) {
            // Resolves true once the core call returns; nothing here checks that the message
            // existed.
            HydraInboxCoreApi.getInstance().deleteInboxMessage(HydraCore.appContext!!, message);
            promise?.resolve(true);
            Logger.d(logTAG, "Inbox message deleted successfully")
        } else {
            Logger.d(logTAG, "Invalid inbox message details")
            promise?.resolve(false);
        }
    }

    fun deleteAllInboxMessages(promise: Promise?) {
        val logTAG = "${TAG}.deleteAllInboxMessages"
        Logger.d(logTAG, "Deleting all inbox messages")
        // No per-message result exists here, so the promise always resolves true after this
        // returns.
        HydraInboxCoreApi.getInstance().deleteAllInboxMessages(HydraCore.appContext!!)
        Logger.d(logTAG, "All Inbox messages deleted successfully")
        promise?.resolve(true);
    }
}

/*
 * Exposes inbox messages and an unread count to the UI as LiveData, filling both from callbacks of
 * the inbox core singleton. Results arrive through callbacks and are posted, so the thread they
 * come from does not matter. Deletion and click tracking call the core first and then adjust or
 * refetch the local LiveData, so UI state follows the core.
 */
package com.telverix.hydra.inbox.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.core.HydraInboxCoreApi
import com.telverix.hydra.inbox.core.model.InboxMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class InboxViewModel : ViewModel() {
    private val viewModelJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    private val _inboxMessages = MutableLiveData<List<InboxMessage>>()
    val inboxMessages: LiveData<List<InboxMessage>> get() = _inboxMessages

    private val _unreadCount = MutableLiveData<Int>()
    val unreadCount: LiveData<Int> get() = _unreadCount

    fun loadInboxMessages(context: Context) {
        try {
            // The list arrives later through the callback, and the catch only covers exceptions
            // thrown while this call itself runs.
            HydraInboxCoreApi.getInstance().fetchInboxMessages(context) { messages ->
                _inboxMessages.postValue(messages)
            }
        } catch (e: Exception) {
            Logger.v("loadInboxMessages() error: $e")
        }
    }

    fun getUnreadCount(context: Context) {
        HydraInboxCoreApi.getInstance().getUnReadMessagesCount(context) { count ->
            _unreadCount.postValue(count)
        }
    }

    fun deleteInboxMessages(context: Context, inboxMessage: InboxMessage) {
        try {
            HydraInboxCoreApi.getInstance().deleteInboxMessage(context, inboxMessage)
            if (!inboxMessage.isRead) {
                // Adjusts the cached count locally instead of refetching it; if no count has been
                // loaded yet, the value is null and null is posted.
                _unreadCount.postValue(_unreadCount.value?.minus(1))
            }
        } catch (e: Exception) {
            Logger.v("deleteInboxMessages() error: $e")
        }
    }

    fun deleteAllInboxMessages(context: Context) {
        try {
            HydraInboxCoreApi.getInstance().deleteAllInboxMessages(context)
            HydraInboxCoreApi.getInstance().resetAllInboxMessagesExpandStatus(context, false)
            _inboxMessages.postValue(emptyList())
            _unreadCount.postValue(0)
        } catch (e: Exception) {
            Logger.v("deleteAllInboxMessages() error: $e")
        }
    }

    fun trackMessageClick(context: Context, inboxMessage: InboxMessage) {
        try {
            HydraInboxCoreApi.getInstance().trackInboxMessageClick(context, inboxMessage)
            // Asks the core for a fresh count after tracking, rather than adjusting it locally as
            // deletion does.
            getUnreadCount(context)
        } catch (e: Exception) {
            Logger.v("trackMessageClick() error: $e")
        }
    }
}

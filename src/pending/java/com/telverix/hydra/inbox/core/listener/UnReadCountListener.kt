package com.telverix.hydra.inbox.core.listener

/**
 * Callback that receives the number of unread inbox messages.
 */
interface UnReadCountListener {
    fun onCountAvailable(unReadMessagesCount: Int)
}

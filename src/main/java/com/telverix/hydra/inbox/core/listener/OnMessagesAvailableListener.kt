/*
 * Single-method callback, usable as a lambda, that receives a list of inbox messages.
 */
package com.telverix.hydra.inbox.core.listener

import com.telverix.hydra.inbox.core.model.InboxMessage

fun interface OnMessagesAvailableListener {
    fun onMessagesAvailable(inboxMessages: List<InboxMessage>)
}

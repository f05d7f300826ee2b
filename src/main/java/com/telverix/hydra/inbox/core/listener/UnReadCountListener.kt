/*
 * Single-method callback, usable as a lambda, that receives the current unread message count.
 */
package com.telverix.hydra.inbox.core.listener

fun interface UnReadCountListener {
    fun onCountAvailable(unReadMessagesCount: Int)
}

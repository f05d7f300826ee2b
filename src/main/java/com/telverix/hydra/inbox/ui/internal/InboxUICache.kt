/*
 * Per-account holder for the inbox message click listener, which stays null until one is
 * registered.
 */
package com.telverix.hydra.inbox.ui.internal

import com.telverix.hydra.inbox.ui.listener.OnMessageClickListener

internal class InboxUICache {
    var clickListener: OnMessageClickListener? = null
}

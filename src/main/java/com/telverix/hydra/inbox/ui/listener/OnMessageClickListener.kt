/*
 * A single-method callback for message actions. Because it is a fun interface, a lambda can
 * implement it.
 */
package com.telverix.hydra.inbox.ui.listener

import android.content.Context
import com.telverix.hydra.inbox.core.model.Action

fun interface OnMessageClickListener {
    fun onMessageClick(context: Context, action: Action): Boolean
}

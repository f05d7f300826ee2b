/*
 * Base for inbox list view holders: subclasses fill a row from an item of type T and restyle it
 * once a message is marked read.
 */
package com.telverix.hydra.inbox.ui.listView

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telverix.hydra.inbox.core.model.InboxMessage

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(context: Context, item: T)

    abstract fun updateViewAsRead(context: Context, inboxMessage: InboxMessage)
}

/*
 * Lets DiffUtil compare two inbox lists: rows match by messageId, and a matched row counts as
 * unchanged only when the two InboxMessage objects are equal.
 */
package com.telverix.hydra.inbox.ui.listView

import androidx.recyclerview.widget.DiffUtil
import com.telverix.hydra.inbox.core.model.InboxMessage

class InboxDiffCallback(
    private val oldList: List<InboxMessage>,
    private val newList: List<InboxMessage>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matching by ID lets DiffUtil report a change or a move instead of a remove plus an
        // insert.
        return oldList[oldItemPosition].messageId == newList[newItemPosition].messageId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}

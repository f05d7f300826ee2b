/*
 * Binds an expandable inbox message to a list row's views. When collapsed, title and message are
 * clipped to two ellipsized lines; when expanded, they show in full. The image is loaded whenever
 * one exists but is visible only when expanded. Up to three actions map by position onto the
 * positive, neutral and negative buttons. resetExpandableViews hides the image and buttons, and
 * setCTAs only reveals buttons that receive an action. Calling reset first keeps a recycled row
 * from showing buttons left from an earlier message.
 */
package com.telverix.hydra.inbox.ui.view

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatButton
import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.ExpandableInboxItem
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.ui.helpers.ImageHelper
import com.telverix.hydra.inbox.ui.listView.InboxAdapter
import com.telverix.hydra.inbox.ui.listView.InboxMessageViewHolder
import com.telverix.hydra.inbox.ui.setVisibilityGone
import com.telverix.hydra.inbox.ui.setVisibilityVisible

object InboxAdapterUIController {

    fun resetExpandableViews(viewHolder: InboxMessageViewHolder) {
        setVisibilityGone(viewHolder.expandedImage, viewHolder.positiveCta, viewHolder.neutralCta, viewHolder.negativeCta)
    }

    fun setExpandedTitle(
        isExpanded: Boolean,
        expandableInboxItem: ExpandableInboxItem,
        viewHolder: InboxMessageViewHolder
    ) {
        // A null title leaves the view's previous text and line settings unchanged.
        expandableInboxItem.title?.let {
            viewHolder.title.text = expandableInboxItem.title
            // MAX_VALUE lifts the line limit, and null ellipsize stops truncation, so expanded
            // text shows completely.
            viewHolder.title.maxLines = if (isExpanded) Integer.MAX_VALUE else 2
            viewHolder.title.ellipsize = if (isExpanded) null else TextUtils.TruncateAt.END
        }
    }

    fun setExpandedMessage(
        isExpanded: Boolean,
        expandableInboxItem: ExpandableInboxItem,
        viewHolder: InboxMessageViewHolder
    ) {
        expandableInboxItem.message?.let {
            viewHolder.message.text = expandableInboxItem.message
            viewHolder.message.maxLines = if (isExpanded) Integer.MAX_VALUE else 2
            viewHolder.message.ellipsize = if (isExpanded) null else TextUtils.TruncateAt.END
        }
    }

    fun setImage(
        context: Context,
        isExpanded: Boolean,
        expandableInboxItem: ExpandableInboxItem,
        viewHolder: InboxMessageViewHolder
    ) {
        // The message view is made visible whether or not an image exists.
        setVisibilityVisible(viewHolder.message)
        expandableInboxItem.image?.let {
            // Downloads even when collapsed, so the image is already cached when the row expands.
            ImageHelper.downloadAppIconInCacheForImage(context, viewHolder.expandedImage, it)
            if (isExpanded) setVisibilityVisible(viewHolder.expandedImage)
            else setVisibilityGone(viewHolder.expandedImage)
        }
    }

    fun setCTAs(
        context: Context,
        expandableInboxItem: ExpandableInboxItem?,
        viewHolder: InboxMessageViewHolder,
        message: InboxMessage,
        adapter: InboxAdapter
    ) {
        // Actions at index 3 or later are ignored because only three buttons exist.
        expandableInboxItem?.actions?.forEachIndexed { index, actionCTA ->
            when (index) {
                0 -> handleCTA(context, actionCTA, viewHolder.positiveCta, viewHolder, message, adapter)
                1 -> handleCTA(context, actionCTA, viewHolder.neutralCta, viewHolder, message, adapter)
                2 -> handleCTA(context, actionCTA, viewHolder.negativeCta, viewHolder, message, adapter)
            }
        }
    }

    fun handleCTA(
        context: Context,
        action: Action,
        ctaButton: AppCompatButton,
        viewHolder: InboxMessageViewHolder,
        message: InboxMessage,
        adapter: InboxAdapter
    ) {
        ctaButton.text = action.actionText
        // Looks up a CTATYPE constant by the name of action.type. If no constant has that name,
        // EXTERNAL_URL is used.
        val ctaType = CTATYPE.values().firstOrNull { it.name == action.type.name }
            ?: CTATYPE.EXTERNAL_URL
        // The listener captures this copy, so the caller's action keeps its original type.
        val ctaObj = action.copy(type = ctaType)

        ctaButton.setOnClickListener {
            // The message is marked read before the action runs, so the row updates even when the
            // action opens another app.
            adapter.markAsRead(viewHolder, message)
            ActionHandler.onActionPerformed(context, ctaObj)
        }
        setVisibilityVisible(ctaButton)
    }
}

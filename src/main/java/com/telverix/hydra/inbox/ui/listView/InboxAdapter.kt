/*
 * Shows inbox messages in a RecyclerView and keeps their read, expanded and deleted state in step
 * with HydraInboxCoreApi. setInboxList replaces the backing list through a DiffUtil pass. Each
 * bind resets the recycled row, fills it, then measures title and message after layout to decide
 * whether the expand arrow shows. Touches restyle the card, mark the message read and run its
 * primary action, while the arrow expands at most one row per tap by first collapsing the first
 * expanded one. Expansion changes and deletions are written through the core API as they happen.
 */
package com.telverix.hydra.inbox.ui.listView

import android.content.Context
import android.content.res.Configuration
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.inbox.core.HydraInboxCoreApi
import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.ExpandableInboxItem
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.core.model.MarshallingHelper
import com.telverix.hydra.inbox.ui.R
import com.telverix.hydra.inbox.ui.parser.ExpandableInboxItemParser
import com.telverix.hydra.inbox.ui.setImage
import com.telverix.hydra.inbox.ui.setCardAppearance
import com.telverix.hydra.inbox.ui.setVisibilityGone
import com.telverix.hydra.inbox.ui.setVisibilityVisible
import com.telverix.hydra.inbox.ui.view.ActionHandler
import com.telverix.hydra.inbox.ui.view.InboxAdapterUIController
import java.util.Locale

/**
 * onItemClicked is called from markAsRead with the row's current adapter position, which can be
 * RecyclerView.NO_POSITION, and the message just flagged as read.
 */
class InboxAdapter(
    private val context: Context,
    val onItemClicked: (position: Int, deletedMessage: InboxMessage) -> Unit ,
) : RecyclerView.Adapter<BaseViewHolder<InboxMessage>>() {

    /**
     * Only setInboxList and deleteMessage change this list; isExpanded and isRead are changed in
     * place on its elements.
     */
    private val inboxMessages = mutableListOf<InboxMessage>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<InboxMessage> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.inbox_message_item, parent, false)

        // Get locale from HydraAPI.getDefaultConfig()
        val locale = HydraAPI.defaultConfig?.notificationCenterConfig?.locale
            ?: parent.context.resources.configuration.let { config ->
                val configNew = Configuration(config)
                // The configuration is copied before its locales are read; with an empty locale
                // list the JVM default locale is used.
                if (!configNew.locales.isEmpty) configNew.locales[0] else Locale.getDefault()
            }

        // Each inflated row gets the locale's direction, so an RTL locale mirrors the row even
        // when it differs from the system locale.
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale)
        val rtlLtr = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) "RTL" else "LTR"
        Log.d("InboxAdapter", "onCreateViewHolder() - Locale: ${locale.language}_${locale.country}, DisplayName: ${locale.displayName}, Setting item layout direction: $rtlLtr ($layoutDirection)")

        view.layoutDirection = layoutDirection
        Log.d("InboxAdapter", "onCreateViewHolder() - Item view layoutDirection set to: ${view.layoutDirection}")

        return InboxMessageViewHolder(view)
    }

    /**
     * The text is laid out with the view's own paint, inner width and spacing, so the count is the
     * number of wrapped lines before any maxLines limit. The width is only known after layout,
     * which is why callers run this from post. Null or empty text gives 0.
     */
    fun getLineCount(textView: TextView, text: String?): Int {
        if (text.isNullOrEmpty()) return 0

        val paint: TextPaint = textView.paint
        val width = textView.width - textView.paddingLeft - textView.paddingRight

        val staticLayout = StaticLayout(
            text,
            paint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            textView.lineSpacingMultiplier,
            textView.lineSpacingExtra,
            textView.includeFontPadding
        )

        return staticLayout.lineCount
    }

    /**
     * Checks a single view: three wrapped lines gives true, two gives false.
     */
    fun areAnyTextViewsMultiline(textView: TextView, text: String?): Boolean {
        val maxLines = 2
        val actualLineCount = getLineCount(textView, text)
        return actualLineCount > maxLines
    }

    override fun onBindViewHolder(holder: BaseViewHolder<InboxMessage>, position: Int) {
        val viewHolder = holder as InboxMessageViewHolder
        val message = inboxMessages[position]
        // Holders are recycled, so expanded views and the arrow icon left over from an earlier
        // message are cleared first.
        resetViews(viewHolder)
        viewHolder.bind(context, message)

        // These locals are shared by both posted callbacks through checkOnCompletion and are
        // updated only on the main thread.
        var count = 0
        var isOverflowingTitle = false
        var isOverflowingMessage = false

        // Shows the arrow once all text views have been measured, if anything can be expanded
        fun checkOnCompletion(expandableItems: ExpandableInboxItem, countOfTextViews: Int) {
            // Waits until both measurements have finished; the first callback to finish returns
            // here.
            if (count != countOfTextViews) return
            // A posted callback may run after this holder has been rebound to another message, so
            // results for a stale message are dropped.
            if (inboxMessages.getOrNull(viewHolder.adapterPosition) !== message) return
            // For example, a one-line title, a three-line message and no image still show the
            // arrow, because the message overflows.
            if (!isOverflowingTitle && !isOverflowingMessage && expandableItems.image == null) {
                setVisibilityGone(viewHolder.arrow)
            } else {
                setVisibilityVisible(viewHolder.arrow)
            }
        }

        if (message.payload.has("expandableDetails")) {
            val expandableItems = getExpandableItems(message)

            // Deferred until the view has been laid out, so getLineCount sees a real width.
            viewHolder.title.post {
                isOverflowingTitle =
                    areAnyTextViewsMultiline(viewHolder.title, expandableItems.title)
                count++
                checkOnCompletion(expandableItems, 2)
            }

            viewHolder.message.post {
                isOverflowingMessage =
                    areAnyTextViewsMultiline(viewHolder.message, expandableItems.message)
                count++
                checkOnCompletion(expandableItems, 2)
            }
            // This runs at once, before the posted measurements, so the arrow keeps its reset
            // state until both finish.
            handleExpandability(viewHolder, position, expandableItems)
        } else {
            setVisibilityGone(viewHolder.arrow)
        }

        setupTouchListener(viewHolder, position, message)
    }

    /**
     * Sets up the CTAs, the arrow icon and the expanded views from the message's stored isExpanded
     * flag, then wires the toggle.
     */
    fun handleExpandability(
        viewHolder: InboxMessageViewHolder,
        position: Int,
        expandableItems: ExpandableInboxItem
    ) {
        val arrow = viewHolder.arrow
        // The bind-time position is used here, and the message is looked up again instead of being
        // passed in.
        val message = inboxMessages[position]
        InboxAdapterUIController.setCTAs(
            context,
            expandableItems,
            viewHolder,
            message,
            this
        )

        val isExpanded = message.isExpanded
        val iconResId = if (isExpanded) R.drawable.arrow_up else R.drawable.arrow_down
        arrow.setImage(iconResId)

        handleExpandableItemsVisibility(isExpanded, expandableItems, viewHolder, message)

        arrow.setOnClickListener {
            markAsRead(viewHolder, message)
            // The position is read at click time, so it follows rows that have moved since
            // binding; NO_POSITION means the row is being removed.
            val currentPosition = viewHolder.adapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            if (message.isExpanded) {
                message.isExpanded = false
                updateInboxMessageExpandedState(message)
                // currentPosition is read from the holder at click time, so it follows moved rows.
                notifyItemChanged(currentPosition)
            } else {
                // The scan finds the first expanded row. For example, with row 2 expanded, tapping
                // row 5 collapses and persists row 2 before row 5 opens, so a single tap never
                // leaves both open.
                var expandedMessageIndex = -1
                for (j in inboxMessages.indices) {
                    if (inboxMessages[j].isExpanded) {
                        expandedMessageIndex = j
                        break
                    }
                }

                if (expandedMessageIndex != -1) {
                    inboxMessages[expandedMessageIndex].isExpanded = false
                    updateInboxMessageExpandedState(inboxMessages[expandedMessageIndex])
                    notifyItemChanged(expandedMessageIndex)
                }

                // The flag is set and persisted before notifyItemChanged, so the rebind reads the
                // new state and draws arrow_up.
                inboxMessages[currentPosition].isExpanded = true
                updateInboxMessageExpandedState(inboxMessages[currentPosition])
                notifyItemChanged(currentPosition)
            }
        }
    }

    /**
     * The listener returns true for every event, so the row takes the whole gesture. The pressed
     * style depends on whether the message has a primary action, and CANCEL restores the unpressed
     * style without running any action.
     */
    fun setupTouchListener(holder: InboxMessageViewHolder, position: Int, message: InboxMessage) {
        holder.itemView.setOnTouchListener { view, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (message.primaryAction != null) {
                        holder.cardView.setCardAppearance(
                            context,
                            R.style.HydraPrimaryActionInboxCardStyle
                        )
                    } else {
                        holder.cardView.setCardAppearance(
                            context,
                            R.style.HydraNonPrimaryActionInboxCardStyle
                        )
                    }
                }
                MotionEvent.ACTION_UP -> {
                    markAsRead(holder, message)
                    holder.cardView.setCardAppearance(context, R.style.HydraUnpressedInboxCardStyle)
                    performActionOnRelease(holder, message)

                    // Because every event is consumed, the click is raised by hand, so click
                    // listeners and accessibility still see it.
                    view.performClick()
                }
                MotionEvent.ACTION_CANCEL -> {
                    holder.cardView.setCardAppearance(context, R.style.HydraUnpressedInboxCardStyle)
                }
            }
            true // Consume the touch event
        }
    }

    /**
     * The Action's type is converted by name with CTATYPE.valueOf, so the primary action's type
     * string must match a CTATYPE constant. Messages with no primary action are only redrawn as
     * read.
     */
    fun performActionOnRelease(holder: InboxMessageViewHolder, message: InboxMessage) {
        if (message.primaryAction != null) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.hydra_unread_message_background_color))

            val primaryAction = Action(
                actionText = message.primaryAction?.actionText,
                type = CTATYPE.valueOf(message.primaryAction?.type.toString()),
                action = message.primaryAction?.action
            )

            ActionHandler.onActionPerformed(context, primaryAction)
        }
        holder.updateViewAsRead(context,message)
    }


    /**
     * Does nothing for a null item; otherwise the title, message and image each follow isExpanded.
     */
    fun handleExpandableItemsVisibility(
        isExpanded: Boolean,
        expandableItems: ExpandableInboxItem?,
        viewHolder: InboxMessageViewHolder,
        message: InboxMessage
    ) {
        if (expandableItems != null) {
            InboxAdapterUIController.setExpandedTitle(
                isExpanded,
                expandableItems,
                viewHolder
            )
            InboxAdapterUIController.setExpandedMessage(
                isExpanded,
                expandableItems,
                viewHolder
            )
            InboxAdapterUIController.setImage(
                context,
                isExpanded,
                expandableItems,
                viewHolder
            )
        }
    }

    /**
     * The flag is set before the callback runs, so the listener already sees the message as read.
     */
    fun markAsRead(holder: InboxMessageViewHolder, message: InboxMessage,) {
        message.isRead = true
        onItemClicked(holder.adapterPosition, message)
        holder.updateViewAsRead(context, message)
    }

    override fun getItemCount(): Int = inboxMessages.size

    /**
     * The diff is calculated before the clear because the callback holds a reference to
     * inboxMessages itself; clearing first would lose the old contents. Updates are dispatched
     * after the swap so that rebinding reads the new data.
     */
    fun setInboxList(newInboxMessages: List<InboxMessage>) {
        val diffCallback = InboxDiffCallback(inboxMessages, newInboxMessages)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        inboxMessages.clear()
        inboxMessages.addAll(newInboxMessages)

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Returns null when the position is out of range; for example, with five messages, position 5
     * returns null and nothing is removed.
     */
    fun deleteMessage(position: Int): InboxMessage? {
        return if (position >= 0 && position < inboxMessages.size) {
            val message = inboxMessages.removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one are rebound because their listeners captured bind-time
            // positions that are now off by one.
            notifyItemRangeChanged(position, inboxMessages.size)
            // The row is removed from the list before the database delete is requested.
            deleteMessage(message)
            return message
        } else {
            null
        }
    }

    private fun resetViews(viewHolder: InboxMessageViewHolder) {
        InboxAdapterUIController.resetExpandableViews(viewHolder)
        viewHolder.arrow.setImage(R.drawable.arrow_down)
    }

    private fun getExpandableItems(message: InboxMessage): ExpandableInboxItem =
        ExpandableInboxItemParser.parseExpandableItems(message)

    /**
     * Only the in-memory flag is passed on; callers set it before this call.
     */
    private fun updateInboxMessageExpandedState(message: InboxMessage) {
        HydraInboxCoreApi.getInstance()
            .updateInboxMessageExpandedState(context, message, message.isExpanded)
    }

    private fun deleteMessage(deletedMessage: InboxMessage) {
        HydraInboxCoreApi.getInstance().deleteInboxMessageFromDB(
            context,
            with(MarshallingHelper) { deletedMessage.toInboxEntity() }
        )
    }
}

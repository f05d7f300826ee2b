/*
 * Fills one inbox list row from an InboxMessage: bind sets the title and message text, formats the
 * creation time, loads the media icon, then applies read-state styling and the validity step.
 * updateViewAsRead overrides the base holder hook and uses only isRead to restyle title, message
 * and time and to toggle the unread dot. View references are found once when the holder is built
 * and are reused on every rebind, so bind must reset each view it fills.
 */
package com.telverix.hydra.inbox.ui.listView

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.ui.R
import com.telverix.hydra.inbox.ui.customFormat
import com.telverix.hydra.inbox.ui.helpers.ImageHelper
import com.telverix.hydra.inbox.ui.setAppearance
import com.telverix.hydra.inbox.ui.setVisibilityGone
import com.telverix.hydra.inbox.ui.setVisibilityVisible
import java.util.Locale
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class InboxMessageViewHolder(val view: View) : BaseViewHolder<InboxMessage>(view) {
    /**
     * These lookups run once per holder, so a recycled row still shows the last message's content
     * in any view that bind does not overwrite.
     */
    val image: ImageView = view.findViewById(R.id.imageView)
    var title: TextView = view.findViewById(R.id.title)
    var message: TextView = view.findViewById(R.id.message)
    var time: TextView = view.findViewById(R.id.time)
    val arrow: ImageView = view.findViewById(R.id.iv_arrow)
    var expandedImage: ImageView = view.findViewById(R.id.expanded_image)
    var positiveCta: AppCompatButton = view.findViewById(R.id.positive_cta)
    var neutralCta: AppCompatButton = view.findViewById(R.id.neutral_cta)
    var negativeCta: AppCompatButton = view.findViewById(R.id.negative_cta)
    val cardView: CardView = view.findViewById(R.id.cardView)


    override fun bind(context: Context, inboxMessage: InboxMessage) {
        title.text = inboxMessage.textContent.title
        message.text = inboxMessage.textContent.message

        // Time is formatted only when createdAt is non-empty; an empty value clears it. Icon, read
        // styling and validity are applied in both cases.
        if (inboxMessage.createdAt.isNotEmpty()) {
            // Instant.parse expects an ISO-8601 instant string and converts it to the device's
            // current zone. A malformed non-empty value throws, and bind stops before the icon and
            // styling steps.
            val localDateTime: LocalDateTime = Instant.parse(inboxMessage.createdAt)
                .toLocalDateTime(TimeZone.currentSystemDefault())

            // The locale comes from the SDK notification center config when both the config and
            // its locale are set. Otherwise the device default is used.
            time.text = localDateTime.customFormat(
                HydraAPI.defaultConfig?.notificationCenterConfig?.locale ?: Locale.getDefault()
            )
        } else {
            time.text = ""
        }
        // With no media image the icon view is left cleared.
        image.setImageDrawable(null)
        inboxMessage.mediaContent?.image?.let {
            ImageHelper.downloadImageInCacheForAppIcon(
                context,
                image, it
            )
        }
        // Styling is applied after the text so that a recycled row never keeps the read or unread
        // appearance of the message it showed before.
        updateViewAsRead(context, inboxMessage)
        setNotificationStyleOnValidityExpired(inboxMessage.validity)
    }

    override fun updateViewAsRead(context: Context, inboxMessage: InboxMessage) {
        // The dot view is looked up on each call, not kept as a field.
        val readView = view.findViewById<ImageView>(R.id.read_dot_iv)
        setStylesBasedOnReadStatus(context, inboxMessage.isRead, title, message, time)

        // An unread message shows the dot, and a read one hides it.
        if (inboxMessage.isRead) setVisibilityGone(readView) else setVisibilityVisible(readView)
    }

    /**
     * Each of the three views gets its read or unread style. For example, isRead=false applies
     * HydraUnReadInboxTitleTextStyle, HydraUnReadInboxMessageTextStyle and
     * HydraUnReadInboxMessageTimeStyle. The views are passed in, but bind passes this holder's
     * own.
     */
    fun setStylesBasedOnReadStatus(
        context: Context,
        isRead: Boolean,
        title: TextView,
        message: TextView,
        time: TextView,
    ) {
        val titleStyle =
            if (isRead) R.style.HydraReadInboxTitleTextStyle else R.style.HydraUnReadInboxTitleTextStyle
        val messageStyle =
            if (isRead) R.style.HydraReadInboxMessageTextStyle else R.style.HydraUnReadInboxMessageTextStyle
        val timeStyle =
            if (isRead) R.style.HydraReadInboxMessageTimeStyle else R.style.HydraUnReadInboxMessageTimeStyle

        title.setAppearance(context, titleStyle)
        message.setAppearance(context, messageStyle)
        time.setAppearance(context, timeStyle)
    }

    // The validity is only parsed; no style is applied for expired messages.
    private fun setNotificationStyleOnValidityExpired(validity: String) {
        System.currentTimeMillis()
        try {
            if(validity.isNotBlank()) {
                validity.toLong()
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }
}

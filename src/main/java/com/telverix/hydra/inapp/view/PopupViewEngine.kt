/*
 * Turns a campaign payload into one of three popup layouts (text only, image only, or text with
 * image) and hands the inflated view to the caller's callback. createInAppView asks getViewType
 * which variant fits. The matching builder inflates its layout without a parent and paints the
 * outer area and the rounded card from the payload's color strings. It then fills and styles the
 * title, body and image, and wires the close button, the primary CTA and the action button through
 * ViewEngineHelpers. The builders share no state, and each call returns a fresh view tree.
 */
package com.telverix.hydra.inapp.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.model.ViewType
import com.telverix.hydra.inapp.utils.ImageHelper

class PopupViewEngine : BaseViewEngine {
    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // Any other view type builds nothing and the callback is never invoked, so no popup
        // appears.
        when (getViewType(campaignPayload)) {
            ViewType.TEXT -> inAppView(createPopUpWithText(context, campaignPayload))
            ViewType.IMAGE -> inAppView(createPopUpWithImage(context, campaignPayload))
            ViewType.TEXT_AND_IMAGE ->
                inAppView(createPopUpWithImageAndText(context, campaignPayload))
            else -> {}
        }
    }

    /**
     * Message text decides first: blank or missing text gives IMAGE even when there is no image.
     * With text present, a null image or a blank image value gives TEXT, and otherwise
     * TEXT_AND_IMAGE. For example, text "Hi" with image value "" yields TEXT.
     */
    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        if (campaignPayload.message["text"].isNullOrBlank()) {
            return ViewType.IMAGE
        } else {
            if (campaignPayload.image?.value.isNullOrBlank()) {
                return ViewType.TEXT
            }
            return ViewType.TEXT_AND_IMAGE
        }
    }

    fun createPopUpWithText(context: Context, campaignPayload: CampaignPayload): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.pop_up_text_view, null)

        val bodyViewGroup = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // color fields must hold valid color strings such as "#80000000".
        bodyViewGroup.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        val viewGroup = view.findViewById<ConstraintLayout>(R.id.container)
        ViewEngineHelpers.setRoundedCornersWithBackgroundColor(
            viewGroup,
            Color.parseColor(campaignPayload.layoutBackgroundColor)
        )

        val title = view.findViewById<TextView>(R.id.title)
        // title must be non-null here. Only its text entry decides visibility, and GONE removes
        // the title's space from the layout rather than leaving a blank gap.
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            title.text = campaignPayload.title!!["text"]
            title.setVisibility(View.VISIBLE)
            ViewEngineHelpers.setStyleToInAppWidgets(context, title, campaignPayload.title!!)
        } else {
            title.setVisibility(View.GONE)
        }

        val textView = view.findViewById<TextView>(R.id.textView)
        // The body is set without a blank check because getViewType only routes here when message
        // text is present.
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        // The listener captures the inflated root, so dismissAction receives the same view tree
        // that this builder returns.
        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)

        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)
        return view
    }

    fun createPopUpWithImage(context: Context, campaignPayload: CampaignPayload): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.pop_up_image_view, null)

        val bodyViewGroup = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        bodyViewGroup.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        val viewGroup = view.findViewById<ConstraintLayout>(R.id.container)
        ViewEngineHelpers.setRoundedCornersWithBackgroundColor(
            viewGroup,
            Color.parseColor(campaignPayload.layoutBackgroundColor)
        )

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // A null image leaves the ImageView empty. IMAGE is also chosen when the message text is
        // blank and no image exists.
        campaignPayload.image?.let { it ->
            ImageHelper.loadMediaFromCache(context, it.value, imageView)
        }

        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)

        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)
        return view
    }

    fun createPopUpWithImageAndText(
        context: Context,
        campaignPayload: CampaignPayload
    ): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.pop_up_image_and_text_view, null)

        val bodyViewGroup = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        bodyViewGroup.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        // This layout names its card template instead of container, and the rounded corners and
        // layoutBackgroundColor go on that view.
        val viewGroup = view.findViewById<ConstraintLayout>(R.id.template)
        ViewEngineHelpers.setRoundedCornersWithBackgroundColor(
            viewGroup,
            Color.parseColor(campaignPayload.layoutBackgroundColor)
        )

        val title = view.findViewById<TextView>(R.id.title)
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            title.text = campaignPayload.title!!["text"]
            title.setVisibility(View.VISIBLE)
            ViewEngineHelpers.setStyleToInAppWidgets(context, title, campaignPayload.title!!)
        } else {
            title.setVisibility(View.GONE)
        }

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // Clipping to the outline keeps the image inside the view's outline, such as rounded
        // corners from its background, instead of drawing square edges over them.
        imageView.clipToOutline = true
        campaignPayload.image?.let { it ->
            ImageHelper.loadMediaFromCache(context, it.value, imageView)
        }

        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)

        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)
        return view
    }
}

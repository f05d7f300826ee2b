/*
 * Builds the footer in-app message view from a campaign payload and hands it to the caller through
 * the inAppView callback. createInAppView asks getViewType whether the payload carries a non-blank
 * image value, then routes to the text-and-image builder or the text-only builder. Each builder
 * inflates its own layout, colours the outer and inner containers, fills and styles the message
 * and title, and wires the close button and call-to-action helpers before passing the finished
 * view on. No state is kept between calls.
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

internal class FooterViewEngine : BaseViewEngine {
    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // Every type other than TEXT_AND_IMAGE falls to the text-only builder. getViewType returns
        // TEXT_AND_IMAGE only for a non-blank image value.
        when (getViewType(campaignPayload)) {
            ViewType.TEXT_AND_IMAGE -> createFooterWithTextAndImage(context, campaignPayload, inAppView)
            else -> createFooterWithText(context, campaignPayload, inAppView)
        }
    }

    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        // An image value that is null, empty or only whitespace, for example "  ", counts as
        // absent and yields TEXT. A payload needs real image content to get the image layout.
        return if (!campaignPayload.image?.value.isNullOrBlank()) {
            ViewType.TEXT_AND_IMAGE
        } else {
            ViewType.TEXT
        }
    }

    fun createFooterWithTextAndImage(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // The view is inflated with no parent, so it is not attached here. Attaching it is left to
        // whoever receives it through inAppView.
        val view =  LayoutInflater.from(context).inflate(R.layout.footer_with_text_image_view, null)

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // both background colours must be valid for the view to be built.
        view.findViewById<ConstraintLayout>(R.id.inapp_message).setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))
        val layout = view.findViewById<ConstraintLayout>(R.id.template)

        layout.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]

        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val titleText = view.findViewById<TextView>(R.id.title)
        // The title is dereferenced with !!, so a payload with no title throws. Title text that is
        // null or blank hides the view with GONE, so it takes no space, and styling is applied
        // only to a title that is shown.
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            titleText.text = campaignPayload.title!!["text"]
            titleText.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(context, titleText, campaignPayload.title)
        } else {
            titleText.visibility = View.GONE
        }

        val imageView = view.findViewById<ImageView>(R.id.imageView)

        val closeButton = view.findViewById<ImageButton>(R.id.close)
        closeButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)
        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)

        // This builder is reached only through getViewType's non-blank check, so the image value
        // is present. The image is loaded after the listeners are set and just before the view is
        // handed back.
        campaignPayload.image?.value?.let { ImageHelper.loadMediaFromCache(context, it, imageView) }
        inAppView(view)
    }

    fun createFooterWithText(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // This builder follows the text-and-image builder step for step, but it uses the text-only
        // layout and never loads an image.
        val view =  LayoutInflater.from(context).inflate(R.layout.footer_with_text_view, null)

        view.findViewById<ConstraintLayout>(R.id.inapp_message).setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))
        val layout = view.findViewById<ConstraintLayout>(R.id.template)

        layout.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]

        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val titleText = view.findViewById<TextView>(R.id.title)

        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            titleText.text = campaignPayload.title!!["text"]
            titleText.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(context, titleText, campaignPayload.title)
        } else {
            titleText.visibility = View.GONE
        }

        val closeButton = view.findViewById<ImageButton>(R.id.close)
        closeButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)
        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)

        inAppView(view)
    }
}

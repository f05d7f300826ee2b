/*
 * Builds the full-screen in-app message view from a campaign payload and hands it to the caller
 * through the inAppView callback. One layout serves every payload, and the image is shown or
 * hidden inside it, so createInAppView never consults getViewType. The steps run in this order:
 * colour the containers, fill and style the title and message, handle the image, wire the close
 * button and call-to-action helpers, then deliver the view.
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

internal class FullScreenViewEngine : BaseViewEngine {
    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.full_screen_image_and_text_view, null)

        view.findViewById<ConstraintLayout>(R.id.inapp_message)
            .setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        view.findViewById<ConstraintLayout>(R.id.container)
            .setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val titleText = view.findViewById<TextView>(R.id.title)
        // Because of !!, a payload with no title throws here. Title text that is null or blank
        // collapses the title with GONE, and only a shown title gets styled.
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            titleText.text = campaignPayload.title!!["text"]
            titleText.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(context, titleText, campaignPayload.title)
        } else {
            titleText.visibility = View.GONE
        }

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // A missing or blank image value hides the image view with GONE instead of switching
        // layouts. Only a non-blank value is loaded from the cache.
        if (!campaignPayload.image?.value.isNullOrBlank()) {
            imageView.visibility = View.VISIBLE
            campaignPayload.image?.value?.let { ImageHelper.loadMediaFromCache(context, it, imageView) }
        } else {
            imageView.visibility = View.GONE
        }
        // Clipping to the outline makes the image follow the view's outline shape, such as a
        // rounded background. The flag is set whether or not the image is shown.
        imageView.clipToOutline = true

        val closeButton = view.findViewById<ImageButton>(R.id.close)
        closeButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)
        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)

        inAppView(view)

    }

    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        // This always returns TEXT_AND_IMAGE, whatever the payload holds, even when the image ends
        // up hidden.
        return ViewType.TEXT_AND_IMAGE
    }
}

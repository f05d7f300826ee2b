/*
 * Builds the header in-app message view from a campaign payload and hands it to the caller through
 * the inAppView callback. createInAppView logs a verbose line and then asks getViewType whether a
 * non-blank image value exists. That choice routes to either the text-and-image builder or the
 * text-only builder. Both builders inflate their own layout, colour the root and template
 * containers, fill and style the message and title, and attach the close and call-to-action
 * handling before delivering the view. Nothing is stored between calls.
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
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.model.ViewType
import com.telverix.hydra.inapp.utils.ImageHelper

internal class HeaderViewEngine : BaseViewEngine {
    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        Logger.v("createInAppView() : Will try to create Header in-app.")
        // Only TEXT_AND_IMAGE selects the image builder. TEXT and any other type go to the
        // text-only builder.
        when (getViewType(campaignPayload)) {
            ViewType.TEXT_AND_IMAGE -> createHeaderWithTextAndImage(context, campaignPayload, inAppView)
            else -> createHeaderWithText(context, campaignPayload, inAppView)
        }
    }

    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        // A null image, a null value, or a value such as "" or "   " all give TEXT. Only content
        // that is not blank selects the image layout.
        return if (!campaignPayload.image?.value.isNullOrBlank()) {
            ViewType.TEXT_AND_IMAGE
        } else {
            ViewType.TEXT
        }
    }

    fun createHeaderWithTextAndImage(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // The view is inflated without a parent, so nothing is attached here. The receiver of
        // inAppView decides where the view goes.
        val view = LayoutInflater.from(context).inflate(R.layout.header_with_text_and_image_view, null)

        val rootLayout = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
        // the phone and layout background colours must both be valid.
        rootLayout.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        val layout = view.findViewById<ConstraintLayout>(R.id.template)
        layout.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val textTitle = view.findViewById<TextView>(R.id.title)
        // The !! means a payload without a title throws. Title text that is null or blank sets
        // GONE so the title takes no space, and styling runs only for a visible title.
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            textTitle.text = campaignPayload.title!!["text"]
            textTitle.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(context, textTitle, campaignPayload.title)
        } else {
            textTitle.visibility = View.GONE
        }

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        val closeButton = view.findViewById<ImageButton>(R.id.close)

        closeButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        ViewEngineHelpers.handlePrimaryCTAClick(context, view, campaignPayload)
        ViewEngineHelpers.buildActionButton(context, view, campaignPayload)

        // The image builder is chosen only when getViewType saw a non-blank value, so an image is
        // loaded here. Loading comes last, after the listeners and before the view is handed back.
        campaignPayload.image?.value?.let { ImageHelper.loadMediaFromCache(context, it, imageView) }

        inAppView(view)
    }

    fun createHeaderWithText(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        // This builder repeats the image builder's steps on the text-only layout and never touches
        // an image.
        val view = LayoutInflater.from(context).inflate(R.layout.header_with_text_view, null)

        val rootLayout = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        rootLayout.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        val layout = view.findViewById<ConstraintLayout>(R.id.template)
        layout.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val textTitle = view.findViewById<TextView>(R.id.title)
        if (!campaignPayload.title!!["text"].isNullOrBlank()) {
            textTitle.text = campaignPayload.title!!["text"]
            textTitle.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(context, textTitle, campaignPayload.title)
        } else {
            textTitle.visibility = View.GONE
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

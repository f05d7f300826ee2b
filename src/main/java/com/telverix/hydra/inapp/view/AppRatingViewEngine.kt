/*
 * Builds the app-rating in-app view. It inflates the layout, colours the outer and template
 * containers from the payload, fills and styles the optional title, the message and the optional
 * image, and wires the close button to dismiss. ViewEngineHelpers then adds the rating action
 * button. The finished view is handed to the inAppView callback rather than returned, once every
 * widget is set up.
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

class AppRatingViewEngine : BaseViewEngine {
    override fun createInAppView(context: Context, campaignPayload: CampaignPayload, inAppView: (View) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.app_rating_view, null)

        val rootView = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        rootView.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))
        val templateView = view.findViewById<ConstraintLayout>(R.id.template)
        templateView.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val titleTextView = view.findViewById<TextView>(R.id.title)
        // A null or blank title text hides the title with GONE, so it takes no space; otherwise
        // the text is shown and styled from the same map.
        if (campaignPayload.title!!["text"].isNullOrBlank()) {
            titleTextView.visibility = View.GONE
        } else {
            titleTextView.text = campaignPayload.title?.get("text")
            titleTextView.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(
                context, titleTextView, campaignPayload.title
            )
        }

        val textView: TextView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(
            context, textView,  campaignPayload.message
        )

        // Close button dismisses the in-app
        val dismissButton = view.findViewById<ImageButton>(R.id.close)

        dismissButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        val imageView = view.findViewById<ImageView>(R.id.imageView)

        // A blank image value hides the image; otherwise the media is loaded from the image cache.
        if(campaignPayload.image?.value?.isBlank() == true){
            imageView.visibility = View.GONE
        }else{
            imageView.visibility = View.VISIBLE
            campaignPayload.image?.value?.let {
                ImageHelper.loadMediaFromCache(context, it, imageView)
            }
        }
        // clipToOutline clips the image to its background's outline, so shapes such as rounded
        // corners also apply to the picture.
        imageView.clipToOutline = true

        ViewEngineHelpers.buildAppRatingActionButton(context, view, campaignPayload)

        inAppView(view)
    }

    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        return ViewType.TEXT_AND_IMAGE
    }


}

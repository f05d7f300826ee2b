/*
 * Builds the star-rating in-app view from one fixed layout and delivers it through the callback
 * once the rating action is wired. Colors, title, body and close button are set up as in the popup
 * engines. The rating bar's star layers are tinted from optional payload colors. The action
 * button's click passes the CTA and the chosen star count to a per-view ActionHandler. It needs
 * InAppModuleManager.activity at build time; without it the callback is never called.
 */
package com.telverix.hydra.inapp.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.repository.model.ViewType

class StarRatingViewEngine : BaseViewEngine {
    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (View) -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.star_rating_view, null)
        val bodyViewGroup = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        bodyViewGroup.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))

        val viewGroup = view.findViewById<ConstraintLayout>(R.id.template)
        // Unlike the popup engines, the card gets a plain background color with no rounded
        // corners.
        viewGroup.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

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

        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)

        // Layer 2 tints the selected stars, layer 0 the unselected ones
        val progressDrawable = ratingBar.progressDrawable as LayerDrawable?
        campaignPayload.selectedColor?.let {
            // SRC_ATOP paints the color only where the star drawable is opaque, so the star shapes
            // keep their outline. A null color leaves that layer unchanged.
            progressDrawable?.getDrawable(2)
                ?.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
        }
        campaignPayload.unselectedColor?.let {
            progressDrawable?.getDrawable(0)
                ?.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
        }

        val actionHandler = ActionHandler()

        // The activity is read once while building. If it is null, the method returns here and no
        // view reaches the callback.
        val activity = InAppModuleManager.activity ?: return

        ViewEngineHelpers.buildRatingActionButton(context, view, campaignPayload) {
            // The CTA is built at click time. A missing type, or a type that is not a CTATYPE
            // constant name, runs no action; the in-app is still dismissed.
            val ctaType = ViewEngineHelpers.ctaTypeOf(campaignPayload.actionButton!!)
                ?: return@buildRatingActionButton
            // rating is a float and toInt truncates, so a rating of 3.5 is reported as 3.
            actionHandler.onActionPerformed(
                activity,
                cta = CTA(
                    actionText = campaignPayload.actionButton!!["actionText"],
                    type = ctaType,
                    action = campaignPayload.actionButton!!["action"]
                ),
                campaignPayload = campaignPayload,
                ratingBar.rating.toInt()
            )
        }
        inAppView(view)
    }

    /**
     * Always TEXT; createInAppView here ignores it and uses a single layout.
     */
    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        return ViewType.TEXT
    }
}

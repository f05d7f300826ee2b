/*
 * Wires the call-to-action buttons of an in-app message view to campaign data, styles them from
 * string maps, and removes the view when it is dismissed. Each builder reads
 * campaignPayload.actionButton, a string map with keys such as actionText, action, type and style
 * keys, shows the R.id.cta button and sets its click listener. It then passes the same map to
 * setStyleToInAppWidgets. Positive clicks run an action (ActionHandler, a caller lambda or the
 * Play review flow) and then dismissAction. dismissAction detaches the view, clears the module's
 * visibility flag and notifies the in-app controller on the main dispatcher.
 */
package com.telverix.hydra.inapp.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.InAppProvider
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.repository.model.CTATYPE
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: the host activity and the visibility flag live in InAppModuleManager,
 * and the controller is reached through InAppProvider.
 */
object ViewEngineHelpers {

    /** The CTA type named by the button's "type", or null when it is missing or names none. */
    fun ctaTypeOf(actionButton: Map<String, String>): CTATYPE? =
        CTATYPE.values().firstOrNull { it.name == actionButton["type"] }

    fun buildActionButton(
        context: Context,
        view: View,
        campaignPayload: CampaignPayload
    ) {
        // Created once per build and captured by the listener, so every click on this button uses
        // the same handler.
        val actionHandler = ActionHandler()
        val actionButton = campaignPayload.actionButton
        val button = view.findViewById<Button>(R.id.cta)
        // The button stays visible only if both actionText and action are non-empty; "type" is not
        // checked here but at click time.
        if (actionButton == null || actionButton.isEmpty() || actionButton["actionText"].isNullOrEmpty() || actionButton["action"].isNullOrEmpty()) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.text = campaignPayload.actionButton!!["actionText"]
        // The activity is captured now, at build time, and every later click passes this same
        // instance to the handler.
        val activity = InAppModuleManager.activity ?: return
        button.setOnClickListener {
            // "type" must be present and match a CTATYPE constant name exactly, or the click
            // only dismisses.
            val ctaType = ctaTypeOf(campaignPayload.actionButton!!)
                ?: run { dismissAction(context, view, campaignPayload, true); return@setOnClickListener }
            // The CTA carries the display text, the resolved type and the raw action string taken
            // from the same map.
            val actionResult = CTA(
                campaignPayload.actionButton!!["actionText"],
                ctaType,
                campaignPayload.actionButton!!["action"]
            )
            actionHandler.onActionPerformed(
                activity,
                actionResult,
                campaignPayload
            )
            // Dismissal follows the handler call and passes autoDismiss as true.
            dismissAction(context, view, campaignPayload, true)
        }
        // The style keys come from the same actionButton map, so it must also carry textSize and
        // textColor.
        setStyleToInAppWidgets(context, button, campaignPayload.actionButton!!)

    }

    fun buildRatingActionButton(
        context: Context,
        view: View,
        campaignPayload: CampaignPayload,
        onClick: (() -> Unit)
    ) {
        val actionButton = campaignPayload.actionButton
        // Only the map's presence is checked, so the button is shown even when actionText is
        // missing.
        if (actionButton == null || actionButton.isEmpty()) {
            return
        }
        val button = view.findViewById<Button>(R.id.cta)
        button.visibility = View.VISIBLE
        button.text = campaignPayload.actionButton!!["actionText"]
        InAppModuleManager.activity ?: return
        // The caller's onClick runs first, then the view is dismissed.
        button.setOnClickListener {
            onClick.invoke()
            dismissAction(context, view, campaignPayload, true)
        }
        setStyleToInAppWidgets(context, button, campaignPayload.actionButton!!)
    }

    fun buildFeedbackActionButton(
        context: Context,
        view: View,
        campaignPayload: CampaignPayload,
        onClick: (() -> Unit)
    ) {
        val actionButton = campaignPayload.actionButton
        if (actionButton == null || actionButton.isEmpty()) {
            return
        }
        val button = view.findViewById<Button>(R.id.cta)
        button.visibility = View.VISIBLE
        button.text = campaignPayload.actionButton!!["actionText"]
        // This listener is attached without reading InAppModuleManager.activity.
        button.setOnClickListener {
            onClick.invoke()
            dismissAction(context, view, campaignPayload, true)
        }
        setStyleToInAppWidgets(context, button, campaignPayload.actionButton!!)
    }

    fun dismissAction(context: Context,
                       inAppView: View,
                       campaignPayload: CampaignPayload,
                       autoDismiss: Boolean = false) {
        Logger.v("dismissAction() $campaignPayload")
        // Touches are no longer consumed once the view is dismissed, because this listener always
        // returns false.
        inAppView.setOnTouchListener { _, _ -> false }
        (inAppView.parent as ViewGroup).removeView(inAppView)
        // The view is detached and the flag cleared synchronously; the controller only learns of
        // the dismissal later, on the main dispatcher.
        InAppModuleManager.updateInAppVisibility(false)
        // A fresh scope per call is tied to no view lifecycle, so the notification still runs
        // after the view is gone.
        CoroutineScope(Dispatchers.Main).launch {
            InAppProvider.getInAppController(context).inAppIsDismissed(context, campaignPayload, autoDismiss)
        }
    }

    fun handleUnshownInApp(context: Context, campaignPayload: CampaignPayload) {
        // Deletes the campaign through the controller instead of reporting a dismissal, and
        // touches no view.
        CoroutineScope(Dispatchers.Main).launch {
            val inAppController = InAppProvider.getInAppController(context)
            inAppController.deleteInApp(campaignPayload)
        }
    }
    fun handlePrimaryCTAClick(
        context: Context,
        view: View,
        campaignPayload: CampaignPayload
    ) {
        val actionHandler = ActionHandler()
        val actionButton = campaignPayload.actionButton
        if (actionButton == null || actionButton.isEmpty()) {
            return
        }
        val activity = InAppModuleManager.activity ?: return
        // The whole container acts as the primary CTA: a tap anywhere on it runs the CTA and then
        // dismisses.
        val button = view.findViewById<ConstraintLayout>(R.id.container)
        button.isEnabled = true
        button.setOnClickListener {
            // Follows the same rules as buildActionButton: an unmatched "type" only dismisses.
            val ctaType = ctaTypeOf(campaignPayload.actionButton!!)
                ?: run { dismissAction(context, view, campaignPayload, true); return@setOnClickListener }
            val actionResult = CTA(
                campaignPayload.actionButton!!["actionText"],
                ctaType,
                campaignPayload.actionButton!!["action"]
            )
            actionHandler.onActionPerformed(
                activity,
                actionResult,
                campaignPayload
            )
            dismissAction(context, view, campaignPayload, true)
        }
    }
    fun setStyleToInAppWidgets(context: Context, view: View, styleMap: Map<String, String>) {
        val textView: TextView = if (view is TextView) {
            view
        } else {
            view as Button
        }
        // textSize and textColor must be present or the !! throws. textSize must parse as a float,
        // for example "16" gives 16sp.
        textView.textSize = styleMap["textSize"]!!.toFloat()
        // Color.parseColor takes forms like "#FF0000" or "#80FF0000" with alpha; an unparseable
        // value throws IllegalArgumentException.
        textView.setTextColor(Color.parseColor(styleMap["textColor"]!!))
        // Only the exact uppercase "BOLD" and "ITALIC" match; "bold", null or anything else gives
        // NORMAL.
        textView.setTypeface(null, when(styleMap["textStyle"]) {
            "BOLD" -> Typeface.BOLD
            "ITALIC" -> Typeface.ITALIC
            else -> Typeface.NORMAL
        })

        // A blank or missing backgroundColor keeps the layout's background. Buttons get a rounded
        // drawable and other text views get a flat colour.
        if (!styleMap["backgroundColor"].isNullOrBlank()) {
            when(view) {
                is Button -> {
                    setRoundedCornersWithBackgroundColor(textView, Color.parseColor(styleMap["backgroundColor"]!!))
                }
                else -> textView.setBackgroundColor(Color.parseColor(styleMap["backgroundColor"]!!))
            }
        }

        if (!styleMap["textFont"].isNullOrBlank()) {
            // The font is looked up by resource name in the app package, for example "my_font"
            // gives R.font.my_font; an unknown name returns 0 and is skipped.
            val fontResID = context.resources.getIdentifier(styleMap["textFont"], "font", context.packageName)
            if (fontResID > 0) {
                // Assigning typeface replaces the one set from textStyle above, so the custom font
                // is used without that style.
                textView.typeface = ResourcesCompat.getFont(context, fontResID)
            }
        }

    }

    fun setRoundedCornersWithBackgroundColor(view: View, color: Int) {
        val shape = GradientDrawable().apply {
            // The radius is in pixels, so the visible rounding depends on screen density; the
            // drawable replaces any existing background.
            cornerRadius = 30F
            setColor(color)
        }
        view.background = shape
    }

    fun buildAppRatingActionButton(
        context: Context,
        view: View,
        campaignPayload: CampaignPayload
    ) {
        val actionButton = campaignPayload.actionButton
        // The positive and negative buttons are set up independently, so either, both or neither
        // can appear.
        if (actionButton != null && !actionButton.isEmpty()) {
            val button = view.findViewById<Button>(R.id.cta)
            button.visibility = View.VISIBLE
            button.text = campaignPayload.actionButton!!["actionText"]
            button.setOnClickListener {
                // The review flow is requested asynchronously, so the in-app view is dismissed
                // before the flow completes.
                showInAppReviewFlow(context)
                dismissAction(context, view, campaignPayload, true)
            }
            setStyleToInAppWidgets(context, button, campaignPayload.actionButton!!)
        }

        // negativeActionButton is read without a null check; a non-empty map shows the
        // R.id.negativeCTA button.
        if (!campaignPayload.negativeActionButton.isEmpty()) {
            val button = view.findViewById<Button>(R.id.negativeCTA)
            button.visibility = View.VISIBLE
            button.text = campaignPayload.negativeActionButton["actionText"]
            button.setOnClickListener {
                Logger.v("dismissAction() $campaignPayload")
                (view.parent as ViewGroup).removeView(view)
                // Unlike dismissAction, this inline dismissal leaves the touch listener in place.
                InAppModuleManager.updateInAppVisibility(false)
                CoroutineScope(Dispatchers.Main).launch {
                    val inAppController = InAppProvider.getInAppController(context)
                    // The dismissal is reported and then a close-action event is submitted, in
                    // that order within one coroutine.
                    inAppController.inAppIsDismissed(context, campaignPayload, true)
                    inAppController.submitCloseActionBehaviourEvent(context, campaignPayload)
                }
            }
            setStyleToInAppWidgets(context, button, campaignPayload.negativeActionButton)
        }
    }

    /**
    This method triggers the in-app rating popup to appear on the device screen.
     */
    fun showInAppReviewFlow(context: Context) {
        // requestReviewFlow returns a Play Core task, and nothing is shown until its completion
        // listener runs; Play may still decide not to display the dialog.
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // here we can safely get the ReviewInfo object
                val reviewInfo = task.result
                Logger.d("showInAppReviewFlow: success inapp review flow $reviewInfo")

                // A current activity must exist at completion time, not just at click time, or
                // the review flow is not launched.
                val activity = InAppModuleManager.activity ?: return@addOnCompleteListener
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener {
                    // Here, the flow has finished - success, fail, whatever
                    // we don't actually care.
                }
            }
            else {
                // A failed request is only logged and not retried.
                Logger.d("showInAppReviewFlow: there was a error while showing inapp review flow ${task.exception}")
            }
        }
    }
}

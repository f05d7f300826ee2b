/*
 * Turns a tapped in-app call to action into work. Link and deep-link actions are first offered to
 * a click listener registered for the default Hydra config, and are otherwise opened with an
 * ACTION_VIEW intent. Rating and feedback actions go to the in-app controller with the chosen
 * stars or option indexes. onActionPerformed is the entry point: it dispatches on the CTA type,
 * and any exception raised along the way is logged and swallowed.
 */
package com.telverix.hydra.inapp.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.InAppProvider
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.internal.InAppUIInstanceProvider
import com.telverix.hydra.inapp.listener.OnMessageClickListener
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.repository.model.CTATYPE

class ActionHandler {

    /**
     * rating and feedbackOptionIds default to 0 and an empty list, so callers pass only the value
     * that matches the CTA type.
     */
    fun onActionPerformed(
        activity: Activity,
        cta: CTA, campaignPayload:
        CampaignPayload, rating: Int = 0,
        feedbackOptionIds: List<Int> = ArrayList()
    ) {
        try {
            Logger.v("onActionPerformed() : $cta")
            when (cta.type) {
                CTATYPE.EXTERNAL_URL, CTATYPE.DEEP_LINK -> {
                    // A true return from the client listener means the app handles navigation
                    // itself, so the SDK opens nothing; the click is recorded below in both cases.
                    if (onMessageClick(activity, cta)) {
                        Logger.d("Client App is handling inbox click navigation action")
                    } else {
                        navigationAction(activity, cta)
                    }
                    val controller = InAppProvider.getInAppController(activity)
                    controller.inAppIsClicked(activity, campaignPayload)
                }
                CTATYPE.RATING -> {
                    Logger.v("onActionPerformed() :  Rating action performed with stars $rating")
                    val controller = InAppProvider.getInAppController(activity)
                    controller.submitRating(activity, campaignPayload, rating)
                }
                CTATYPE.FEEDBACK -> {
                    Logger.v("onActionPerformed() :  Feedback submitted action performed with feedback $feedbackOptionIds")
                    val controller = InAppProvider.getInAppController(activity)
                    // The controller gets a new mutable copy, so later changes to the caller's
                    // list do not reach it.
                    controller.submitFeedback(activity, campaignPayload, feedbackOptionIds.toMutableList())
                }
                CTATYPE.APPRATING -> {
                    Logger.v("onActionPerformed() :  App Rating action performed")
                }
                else -> Logger.v("onActionPerformed() :  Did not find a suitable action")
            }
        } catch (e: Exception) {
            // Catching here keeps a failed intent or controller call from reaching the caller; the
            // error is only logged.
            Logger.v("onActionPerformed() : $e")
        }
    }

    /**
     * Only EXTERNAL_URL and DEEP_LINK open anything; other types are just logged.
     */
    fun navigationAction(activity: Activity, cta: CTA) {
        when (cta.type) {
            CTATYPE.EXTERNAL_URL -> handleExternalURL(activity, cta)
            CTATYPE.DEEP_LINK -> handleDeeplink(activity, cta)
            else -> Logger.v("navigationAction() :  Did not find a suitable action")
        }
    }

    fun handleExternalURL(
        activity: Activity, cta: CTA
    ) {
        Logger.v("handleExternalURL() : Open External URL for cta $cta ")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(cta.action))
        activity.startActivity(intent)
    }

    fun handleDeeplink(activity: Activity, cta: CTA) {
        Logger.v("handleDeeplink() : handling Deeplink url for cta $cta ")
        val url = cta.action
        // A null action opens nothing and raises no error.
        if (url != null) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        }
    }

    /**
     * Returns the listener's answer when a default config and a click listener in its instance
     * cache both exist; otherwise returns false, which lets the SDK navigate.
     */
    private fun onMessageClick(context: Context, cta: CTA): Boolean {
        val hydraConfig = HydraAPI.defaultConfig
        hydraConfig?.let {
            val inAppUICache = InAppUIInstanceProvider.getCacheForInstance(it)
            val onMessageClickListener: OnMessageClickListener? = inAppUICache.clickListener
            onMessageClickListener?.let {
                return it.onMessageClick(context, cta)
            }
        }
        return false
    }

}

package com.telverix.hydra.pushbase.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

/**
 * Turns a notification tap or a CTA into an activity launch.
 */
class RedirectionHandler {
     /* All the redirectional work will be made by this function. */
    fun onHandleRedirection(activity: Activity,payload: NotificationPayload,cta: CTA? = null){
        // Exceptions are logged and swallowed. This includes ActivityNotFoundException when no app
        // can handle the URI.
        try {
            Logger.v("onHandleRedirection() : Will redirect user")
            // if cta does not exist, we will redirect to the launcher activity
            when {
                // check if the cta exist
                cta != null -> {
                    // if cta action doesn't exist, handle the default action
                    if(cta.action.isNullOrBlank()){
                        Logger.v("-------> onHandleRedirection() : Handling CTA defaultAction $cta ")
                        handleDefaultAction(activity)
                    }else{
                        Logger.v("-------> onHandleRedirection() : Handling CTA redirectionAction $cta ")
                        handleRedirectionAction(activity,cta,payload)
                    }
                }
                else -> {
                    // if cta does not exist, then redirect to the main activity
                    handleDefaultAction(activity)
                }
            }
        }catch (e: Exception){
            Logger.v("-------> onHandleRedirection() : exception $e")
        }
    }

     // handle redirection based on the action
    fun handleRedirectionAction(activity: Activity,cta: CTA,payload: NotificationPayload) {
        // UNKNOWN and any other type start nothing.
        when (cta.type) {
            // if user clicked on the action and we get the external url
            CTATYPE.EXTERNAL_URL -> {
                handleExternalURL(activity,cta)
            }
            CTATYPE.DEEP_LINK ->{
                handleDeeplink(activity,cta,payload)
            }
            CTATYPE.UNKNOWN ->{
                Logger.d("Unknown action")
            }
            else -> {}
        }
    }

     // handle default action on tapping notification body
     fun handleDefaultAction(activity: Activity){
        // get the main activity intent
        val mainActivityIntent = getLauncherActivityIntent(activity)
        // getLaunchIntentForPackage returns null when the app declares no launcher activity. In
        // that case nothing is started.
        if (mainActivityIntent != null) {
            // re-launch existing activity
            Logger.v("-------> onHandleRedirection() : launching intent")
            activity.startActivity(mainActivityIntent)
        }
    }


     // open the external url of the cta
    fun handleExternalURL(activity: Activity,cta: CTA){
            // Handle Click of external url action
            Logger.v("-------> handleExternalURL() : Open External URL for cta $cta ")

            val i = Intent(Intent.ACTION_VIEW)
            // Reached through onHandleRedirection, the action here is never null or blank. A
            // direct caller with a null action makes Uri.parse throw.
            i.data = Uri.parse(cta.action)
            // Start the activity
            activity.startActivity(i)
    }


    fun handleDeeplink(activity: Activity,cta: CTA,notificationPayload: NotificationPayload){
        // Handle Click of deeplink action
        Logger.v("-------> handleExternalURL() : handling Deeplink url for cta $cta ")
        val action = cta.action
        // A null action does nothing here. There is no launcher fallback.
        if (action != null) {
            val deepLink = Uri.parse(action)

            val deepLinkIntent =  Intent(Intent.ACTION_VIEW)
            deepLinkIntent.setData(deepLink)
            // All extras in the notification payload bundle are attached to the intent, so the
            // target screen can read them.
            deepLinkIntent.putExtras(notificationPayload.payload)
            // Launch the target screen using the provided deepLink
            activity.startActivity(deepLinkIntent)
        }
    }



    // get the launcher activity of the app
    fun getLauncherActivityIntent(context: Context): Intent? {
        val packageName = context.packageName
        val packageManager = context.packageManager
        return packageManager.getLaunchIntentForPackage(packageName)
    }
}

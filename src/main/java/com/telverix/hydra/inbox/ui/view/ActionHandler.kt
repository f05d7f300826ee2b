/*
 * Routes a tapped inbox call-to-action. The click is first offered to a click listener registered
 * for the SDK's default config. Only when no listener takes it is the action's string opened with
 * an ACTION_VIEW intent. External URLs and deep links take that same intent path, and other types
 * are only logged.
 */
package com.telverix.hydra.inbox.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.ui.internal.InboxUIInstanceProvider

object ActionHandler {

    fun onActionPerformed(context: Context, action: Action) {
        try {
            // A true result means the host app has consumed the click, so no intent is launched.
            if (onMessageClick(context, action)) {
                Logger.d("onActionPerformed() : Client App is handling inbox click")
            } else {
                when (action.type) {
                    CTATYPE.EXTERNAL_URL, CTATYPE.DEEP_LINK -> navigationAction(context, action)
                    else -> Logger.v("onActionPerformed() : Did not find a suitable primary action")
                }
            }
        } catch (e: Exception) {
            // Catches failures from the listener or from startActivity, such as no activity being
            // able to handle the URI, so a tap never crashes the list.
            Logger.v("onActionPerformed() : $e")
        }
    }

    // region - Navigation Action
    fun navigationAction(context: Context, action: Action) {
        when (action.type) {
            CTATYPE.EXTERNAL_URL -> handleExternalURL(context, action)
            CTATYPE.DEEP_LINK -> handleDeeplink(context, action)
            else -> Logger.v("navigationAction() : Did not find a suitable action")
        }
    }

    fun handleExternalURL(context: Context, action: Action) {
        Logger.v("handleExternalURL() : Open External URL for cta $action")
        val url = action.action
        if (url != null) {
            // A string with no scheme, such as "inbox/offers", parses to a null scheme and is
            // logged instead of launched. A null action string does nothing at all.
            if (Uri.parse(url).scheme == null) {
                Logger.e("Error", "Invalid URL: $url")
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            }
        }
    }

    fun handleDeeplink(context: Context, action: Action) {
        Logger.v("handleDeeplink() : handling Deeplink url for cta $action")
        val url = action.action
        if (url != null) {
            // Same check as handleExternalURL. A deep link needs a scheme before it can be
            // resolved by an intent.
            if (Uri.parse(url).scheme == null) {
                Logger.e("Error", "Invalid URL: $url")
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            }
        }
    }

    fun onMessageClick(context: Context, action: Action): Boolean {
        // Yields false when there is no default config, no cached listener for it, or the listener
        // returns null.
        return HydraAPI.defaultConfig?.let { InboxUIInstanceProvider.getCacheForInstance(it).clickListener?.onMessageClick(context, action) } ?: false
    }
    // endregion
}

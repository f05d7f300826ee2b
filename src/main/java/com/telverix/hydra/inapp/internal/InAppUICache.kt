/*
 * Holds per-account click and self-handled in-app listeners, both null until something assigns
 * them.
 */
package com.telverix.hydra.inapp.internal

import com.telverix.hydra.inapp.listener.OnMessageClickListener
import com.telverix.hydra.inapp.listener.SelfHandledInAppMessageListener

class InAppUICache {
    var clickListener: OnMessageClickListener? = null
    var selfHandledListener: SelfHandledInAppMessageListener? = null

}

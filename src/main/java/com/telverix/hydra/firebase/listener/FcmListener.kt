/*
 * Keeps two process-wide mutable sets, one of token-available listeners and one of non-Hydra push
 * listeners, on a singleton object.
 */
package com.telverix.hydra.firebase.listener

import com.telverix.hydra.pushbase.listener.TokenAvailableListener

object FcmListener {

    internal val tokenListeners: MutableSet<TokenAvailableListener> = mutableSetOf()
    val nonHydraPushListener: MutableSet<NonHydraPushListener> = mutableSetOf()
}

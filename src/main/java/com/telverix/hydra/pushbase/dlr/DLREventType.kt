/*
 * Six event-name string constants, each equal to its own identifier; const val lets them be
 * inlined and used as when branch labels.
 */
package com.telverix.hydra.pushbase.dlr

object DLREventType {
    const val NOTIFICATION_SHOWN = "NOTIFICATION_SHOWN"
    const val NOTIFICATION_CLICKED = "NOTIFICATION_CLICKED"
    const val NOTIFICATION_DISMISSED = "NOTIFICATION_DISMISSED"
    const val NOTIFICATION_IGNORED = "NOTIFICATION_IGNORED"
    const val NOTIFICATION_REJECTED = "NOTIFICATION_REJECTED"
    const val NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED"
}

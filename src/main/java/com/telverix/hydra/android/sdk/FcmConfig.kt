/*
 * Holds the push-notification settings as mutable, serializable flags; toString prints the
 * registration flag under the shorter name isRegistrationEnabled.
 */
package com.telverix.hydra.android.sdk

class FcmConfig (
    var isFCMRegistrationEnabled: Boolean,
    var appHandlesNonHydraNotifications: Boolean = false
) : java.io.Serializable {
    companion object {
        /**
         * Turns registration on and leaves appHandlesNonHydraNotifications at its false default.
         */
        fun defaultFcmConfig(): FcmConfig {
            return FcmConfig(
                true
            )
        }
    }

    override fun toString(): String {
        return "(isRegistrationEnabled=$isFCMRegistrationEnabled, appHandlesNonHydraNotifications=$appHandlesNonHydraNotifications)"
    }
}

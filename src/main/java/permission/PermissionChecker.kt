/*
 * Declares a check for whether a permission is granted, taking either a typed Permission or a raw
 * name string. Permission is a sealed set of data classes, each pairing an Android permission name
 * with the API level from which it applies. Defaults come through @JvmOverloads constructors, so
 * Java callers can build any of them with no arguments.
 */
package permission

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.os.Build

interface PermissionChecker {

    /**
     * Checks whether a Permission has been granted.
     */
    fun checkPermission(context: Context, permission: Permission): Boolean

    /**
     * Takes the permission as a plain name string instead of a Permission instance.
     */
    fun checkPermission(context: Context, permission: String): Boolean

    /**
     * Enumerates permissions with metadata.
     */
    sealed interface Permission {

        val name: String

        // SDK level from which the permission applies.
        val fromSdk: Int

        /**
         * Being data classes, two instances with equal name and fromSdk compare equal, so
         * default-constructed instances are interchangeable.
         */
        data class ReadPhoneState @JvmOverloads constructor(
            override val name: String = READ_PHONE_STATE,
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        /**
         * The name is a literal string, unlike the Manifest constants imported above.
         */
        data class ReadBasicPhoneState @JvmOverloads constructor(
            override val name: String = "android.permission.READ_BASIC_PHONE_STATE",
            override val fromSdk: Int = Build.VERSION_CODES.TIRAMISU
        ) : Permission

        data class FineLocation @JvmOverloads constructor(
            override val name: String = "android.permission.ACCESS_FINE_LOCATION",
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        data class CoarseLocation @JvmOverloads constructor(
            override val name: String = "android.permission.ACCESS_COARSE_LOCATION",
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        data class QueryAdvancedProtectionMode @JvmOverloads constructor(
            override val name: String = "android.permission.QUERY_ADVANCED_PROTECTION_MODE",
            override val fromSdk: Int = 36 // Build.VERSION_CODES.BAKLAVA, not in SDK 35
        ) : Permission

        data class AccessNetworkState @JvmOverloads constructor(
            override val name: String = ACCESS_NETWORK_STATE,
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        data class AccessWifiState @JvmOverloads constructor(
            override val name: String = ACCESS_WIFI_STATE,
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        data class Bluetooth @JvmOverloads constructor(
            override val name: String = "android.permission.BLUETOOTH",
            override val fromSdk: Int = Build.VERSION_CODES.LOLLIPOP
        ) : Permission

        /**
         * Applies from Android O, later than the LOLLIPOP level most entries use.
         */
        data class PackagesInstall @JvmOverloads constructor(
            override val name: String = "android.permission.REQUEST_INSTALL_PACKAGES",
            override val fromSdk: Int = Build.VERSION_CODES.O
        ) : Permission
    }
}

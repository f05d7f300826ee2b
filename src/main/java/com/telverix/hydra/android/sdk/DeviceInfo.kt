/*
 * Gathers device, app and network details and keeps one snapshot of them per instance.
 * Constructing DeviceInfo starts two coroutines on the IO dispatcher: one builds the
 * DeviceCachedInfo snapshot through the synchronized getter, and the other fetches the advertising
 * ID. Both results land in mutable fields, so a caller reading them right after construction may
 * still see null. The snapshot's fields are filled once, when DeviceCachedInfo is constructed,
 * from private getters that query Build, system services, package info and shared preferences.
 */
package com.telverix.hydra.android.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.android.sdk.utils.Util
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class DeviceInfo(val context: Context, val config: HydraConfig) {
    /**
     * Null until the first getDeviceCachedInfo call finishes; after that every call returns this
     * same instance.
     */
    var cachedInfo: DeviceCachedInfo? = null
    /**
     * Stays null until the background fetch finishes, and also when tracking is limited, when the
     * ID contains the zero run checked below, or when the fetch throws.
     */
    var advertisementId: String? = null

    /**
     * Synchronized so that the init coroutine and any caller racing it build only one
     * DeviceCachedInfo.
     */
    @Synchronized
    fun getDeviceCachedInfo(): DeviceCachedInfo {
        if (cachedInfo == null) {
            cachedInfo = DeviceCachedInfo()
        }
        return cachedInfo!!
    }

    init {
        // The two child launches run concurrently inside the outer scope, and neither blocks the
        // constructor.
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                getDeviceCachedInfo()
            }

            launch {
                getAdvertisementId(context)
            }
        }
    }

    /**
     * This is a blocking call, so it runs off the main thread, as the init block does; any failure
     * is printed and leaves advertisementId unchanged.
     */
    fun getAdvertisementId(context: Context) {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (adInfo.isLimitAdTrackingEnabled) {
                Logger.d(
                    config.accountId,
                    "Device user has opted out of sharing Advertising ID"
                )
                return
            }
            adInfo.id?.let {
                // An ID containing eight zeros anywhere is logged as opted out and is not stored.
                if (it.contains("00000000")) {
                    Logger.d(
                        config.accountId,
                        "Device user has opted out of sharing Advertising ID"
                    )
                    return
                }

                Logger.d("AD ID", it)
                advertisementId = it

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each property initializer runs once at construction, in declaration order, so the values are
     * a snapshot and later changes such as a network switch are not picked up.
     */
    inner class DeviceCachedInfo {
        var appVersion: String? = versionName
        var osSystemName: String? = osName
        var osSystemVersion: String? = osVersion
        var deviceBrand: String? = manufacturer
        var deviceModel: String? = model
        var networkCarrier: String? = carrier
        var networkType: String? = networkType1
        var sdkVersion: String = sdkVersionInternal
        var deviceWidthPixel: Int? = getWidthPixels()
        var deviceHeightPixel: Int? = getHeightPixels()
        var packageName: String? = appPackageName
        var timeZone: String? = appTimeZone
        var deviceId: String? = getUniqueId()

        val carrier: String?
            get()
            {
                var carrierName: String?
                try {
                    val manager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // Any exception, including a failed cast, gives null instead of a name.
                    carrierName =
                        manager.networkOperatorName
                } catch (e: Exception) {
                    carrierName = null
                }
                return carrierName
            }

        private val appPackageName: String
            private get() = context.packageName

        private val manufacturer: String
            private get() = Build.MANUFACTURER

        private val model: String
            /**
             * Strips the manufacturer text case-sensitively and without trimming, so MODEL "Acme
             * X1" with MANUFACTURER "Acme" gives " X1".
             */
            private get() = Build.MODEL.replace(manufacturer, "")

        private val networkType1: String
            private get() = Util.getDeviceNetworkType(context)

        private val osName: String
            private get() = "ANDROID"

        private val osVersion: String
            private get() = Build.VERSION.RELEASE

        private val sdkVersionInternal: String
            private get() = "1.9.20"

        /**
         * Returns null when the package manager can't find this app's own package.
         */
        private val versionName: String?
            private get() {
                try {
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    return pInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.d("Unable to get app version")
                }
                return null
            }

        fun getWidthPixels(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemGestures()
                )

                // On API 30 and later the size is the window bounds minus the system-gesture
                // insets, so a width of 1080 with 40-pixel left and right insets gives 1000; older
                // versions use the default display's metrics without subtracting insets.
                return windowMetrics.bounds.width() - insets.right - insets.left
            } else {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                return dm.widthPixels
            }
        }

        fun getHeightPixels(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemGestures()
                )

                return windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                return dm.heightPixels
            }
        }

        private val appTimeZone: String
            private get()
            {
                // The false argument asks for the standard-time name, so the value does not change
                // with daylight saving.
                return TimeZone.getDefault().getDisplayName(
                    false, TimeZone.SHORT
                )
            }

        /**
         * Writes the chosen ID under PREF_UNIQUE_ID so that later calls read it back instead of
         * computing a new one.
         */
        fun getUniqueId(): String {
            val uniqueId = SharedPrefsHelper.read("PREF_UNIQUE_ID", "")
            if (uniqueId.isNullOrEmpty()) {
                // Falls back to a random UUID without dashes when the Android ID can't be read
                val androidId = try {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                } catch (ex: Exception) {
                    Logger.e("getUniqueId Exception Fallback to UUID", ex.message)
                    // Removing the four dashes from the 36-character UUID leaves 32 hex
                    // characters.
                    UUID.randomUUID().toString().replace("-", "")
                }
                SharedPrefsHelper.write("PREF_UNIQUE_ID", androidId)
                return androidId
            } else {
                return uniqueId
            }
        }

    }
}

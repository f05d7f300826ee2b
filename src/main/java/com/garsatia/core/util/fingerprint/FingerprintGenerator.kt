/*
 * Collects device data into one Fingerprint in a fixed order. It reads the store name first, then
 * runs the security manager's checks, then gathers screen metrics and the last location, and
 * finally Build, locale and time zone values. Only the store-name lookup is guarded: a failure
 * there is reported through the event tracker. An exception from any other call propagates out of
 * generateFingerprint.
 */
package com.garsatia.core.util.fingerprint

import android.app.Application
import android.os.Build
import com.garsatia.core.location.LocationsContract
import com.garsatia.core.model.DeviceProperties
import com.garsatia.core.model.Fingerprint
import com.garsatia.core.model.MobileError
import com.garsatia.core.model.ScreenInfo
import com.garsatia.core.repository.EventTrackerContract
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.security.SecurityManagerContract
import com.garsatia.core.util.toBcp47Language
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the device fingerprint: device id, security verdicts, screen, OS, locale and last location.
 * A store name that can't be read is reported to the server and left out.
 */
internal class FingerprintGenerator(
    private val app: Application,
    private val eventTracker: EventTrackerContract,
    private val securityManager: SecurityManagerContract,
    private val deviceIdWrapper: DeviceIdFacadeContract,
    private val locationManager: LocationsContract
) : FingerprintFactoryContract {

    override suspend fun generateFingerprint(): Fingerprint {
        // The report carries an empty second field and the exception message, which may be null.
        // The fingerprint is still built, with installationSource set to null.
        val storeName = try {
            securityManager.getStoreName(app)
        } catch (e: Exception) {
            eventTracker.sendMobileReport(
                MobileError(System.currentTimeMillis(), "", StringUtils.MOBILE_REPORT_SOURCE_FINGERPRINT, e.message)
            )
            null
        }
        // Each check runs once per fingerprint, in argument order; nothing is cached here.
        val properties = DeviceProperties(
            isEmulator = securityManager.isRunningOnEmulator(),
            isRooted = securityManager.isRootedDevice(app),
            isDebuggerAttached = securityManager.isDebuggerAttached(),
            installationSource = storeName,
            isSupportedOsVersion = securityManager.isSupportedOsAndOsVersion(),
            isHookedUp = securityManager.checkForHookUps(),
            isCodeIntegrityBreached = securityManager.isCodeIntegrityBreached(app)
        )
        val metrics = app.resources.displayMetrics
        // A null location leaves latitude and longitude null instead of failing.
        val location = locationManager.getLastLocation()
        // ScreenInfo takes density, height and width in that order, for example 420, 2340 and
        // 1080.
        return Fingerprint(
            deviceId = deviceIdWrapper.id,
            deviceProperties = properties,
            screenInfo = ScreenInfo(metrics.densityDpi, metrics.heightPixels, metrics.widthPixels),
            osVersion = Build.VERSION.RELEASE,
            sdkVersion = Build.VERSION.SDK_INT,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            language = Locale.getDefault().toBcp47Language(),
            timezone = TimeZone.getDefault().id,
            latitude = location?.latitude,
            longitude = location?.longitude
        )
    }
}

/*
 * Collects device and app-integrity signals for callers of SecurityManagerContract. Root detection
 * passes the installer allow-list result to the injected root checker, emulator detection matches
 * Build properties against fixed markers, and hook detection walks the current stack trace. Code
 * integrity sums CRCs and sizes of APK entries named "classes…" and compares them with a baseline
 * in the injected SharedPreferences. The baseline is rewritten only when the package's last update
 * time changes and the installer is on the allow list. Store naming and installer validation share
 * one set of seven installer packages.
 */
package com.garsatia.core.util.security

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import androidx.core.content.edit
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import javax.inject.Inject

/**
 * The preferences instance holds the integrity baseline, read and written only by
 * checkCodeIntegrity.
 */
internal class SecurityManager @Inject constructor(
    private val rootChecker: RootCheckerContract,
    private val preferences: SharedPreferences
) : SecurityManagerContract {

    override fun isRootedDevice(context: Context): Boolean? {
        // Any exception from the installer lookup or the root checker becomes null, so callers see
        // three outcomes: rooted, not rooted, or unknown.
        return try {
            val installerPackageName = validateInstallerPackageName(context)
            rootChecker.isRooted(installerPackageName)
        } catch (exception: Exception) {
            LogWrapper.d(TAG, exception.toString())
            null
        }
    }

    override fun isRunningOnEmulator(): Boolean? {
        // Any single marker flags an emulator. Because && binds tighter than ||, BRAND and DEVICE
        // must both start with "generic" for that pair to count. Only the MANUFACTURER checks
        // ignore case.
        val isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("sdk_gphone")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("sdk_gphone")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD == "QC_Reference_Phone"
                || Build.DISPLAY.contains("sdk_gphone")
                || Build.MANUFACTURER.contains("Genymotion", true)
                || Build.MANUFACTURER.contains("BlueStacks", true)
                || Build.MANUFACTURER.contains("Andy", true)
                || Build.MANUFACTURER.contains("YouWave", true)
                || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT

        LogWrapper.d(TAG, "isProbablyEmulator = $isEmulator")

        return isEmulator
    }

    override fun isDebuggerAttached(): Boolean? {
        return Debug.isDebuggerConnected()
    }

    /**
     * Always reports true; no OS or version is inspected.
     */
    override fun isSupportedOsAndOsVersion(): Boolean? {
        return true
    }

    override fun checkForHookUps(): Boolean? {
        // The exception is thrown and caught at once only to capture the current call stack, whose
        // frames are then checked one by one.
        try {
            throw Exception()
        } catch (e: Exception) {
            var zygoteInitCount = 0
            var hooked = false
            for (stackTraceElement in e.stackTrace) {
                if (stackTraceElement.className == "com.android.internal.os.ZygoteInit") {
                    // Only the second ZygoteInit frame sets the flag and logs; a third or later
                    // frame just increments the counter.
                    zygoteInitCount++
                    if (zygoteInitCount == 2) {
                        hooked = true
                        LogWrapper.d("HookDetection", "Substrate is active on the device.")
                    }
                } else if (stackTraceElement.className == "com.saurik.substrate.MS\$2" && stackTraceElement.methodName == "invoked") {
                    hooked = true
                    LogWrapper.d("HookDetection", "A method on the stack trace has been hooked using Substrate.")
                } else if (stackTraceElement.className == "de.robv.android.xposed.XposedBridge" && stackTraceElement.methodName == "main") {
                    hooked = true
                    LogWrapper.d("HookDetection", "A method on the stack trace has been hooked using Substrate.")
                } else if (stackTraceElement.className == "de.robv.android.xposed.XposedBridge" && stackTraceElement.methodName == "handleHookedMethod") {
                    hooked = true
                    LogWrapper.d("HookDetection", "A method on the stack trace has been hooked using Xposed.")
                }
            }
            // The loop never stops early, so every matching frame is logged, and one match is
            // enough to return true.
            return hooked
        }
    }

    override fun isCodeIntegrityBreached(context: Context): Boolean {
        // Inverts checkCodeIntegrity, so an exception inside that check, which yields true there,
        // reports no breach here.
        return !checkCodeIntegrity(context)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getStoreName(context: Context): String? {
        // Any installer outside the seven known packages, or none at all, gives null.
        return when (installationSource(context)) {
            AMAZON_PACKAGE -> AMAZON
            HUAWEI_PACKAGE -> HUAWEI
            WHATSAPP_PACKAGE -> WHATSAPP
            SAMSUNG_GALAXY_PACKAGE -> SAMSUNG_GALAXY
            GOOGLE_PLAY_PACKAGE -> GOOGLE_PLAY
            GOOGLE_CHROME_PACKAGE -> CHROME
            FIREFOX_PACKAGE -> FIREFOX
            else -> null
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun installationSource(context: Context): String? =
        if (Build.VERSION.SDK_INT >= 30) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            "${context.packageManager.getInstallerPackageName(context.packageName)}"
        }

    private fun checkCodeIntegrity(context: Context): Boolean {
        return try {
            val lastUpdated = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
            // use closes the APK zip once both sums are computed, and also if either calculation
            // throws.
            val (crc, packageSize) = ZipFile(context.packageCodePath).use { apkFile ->
                calculateCrc(apkFile) to calculateSize(apkFile)
            }

            // Missing keys read as 0, so on first run the stored update time differs from the real
            // one and the baseline branch runs.
            val prevCrc = preferences.getLong(CRC, 0L)
            val prevSize = preferences.getLong(SIZE, 0L)
            val prevUpdate = preferences.getLong(LAST_UPDATE, 0L)

            when {
                // This branch comes first so that an install or app update can reset the baseline
                // before CRC and size are compared. For example, with a stored time of 1000 and a
                // current time of 2000 from an allowed installer, the new CRC, size and time are
                // stored and true is returned. Later calls with time 2000 then compare CRC and
                // size.
                lastUpdated != prevUpdate -> {
                    LogWrapper.d(TAG, "installer package name validation = ${validateInstallerPackageName(context)}")
                    LogWrapper.d(TAG, "Debug mode? false")
                    val isValidPackageName = validateInstallerPackageName(context)
                    if (isValidPackageName) {
                        preferences.edit {
                            putLong(CRC, crc)
                            putLong(SIZE, packageSize)
                            putLong(LAST_UPDATE, lastUpdated)
                        }
                        true
                    } else {
                        LogWrapper.d(TAG, "installer package name not validated")
                        false
                    }
                }

                // Once the update time matches, any change in the summed CRC or size of the dex
                // entries reports failure.
                crc != prevCrc  -> {
                    false
                }

                packageSize != prevSize -> {
                    false
                }

                else -> true
            }
        } catch (e: Exception) {
            // Any exception, such as an unknown package or an unreadable APK, is reported as
            // intact.
            LogWrapper.d(TAG, "Code Integrity check threw an error: ${e.message}")
            true
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun validateInstallerPackageName(context: Context): Boolean {
        val installationSource = installationSource(context)
        // A null installer is never on the allow list.
        return if (installationSource != null) {
            when (installationSource) {
                AMAZON_PACKAGE,
                HUAWEI_PACKAGE,
                WHATSAPP_PACKAGE,
                SAMSUNG_GALAXY_PACKAGE,
                GOOGLE_PLAY_PACKAGE,
                GOOGLE_CHROME_PACKAGE,
                FIREFOX_PACKAGE -> true

                else -> false
            }
        } else {
            false
        }
    }

    /**
     * Adds the CRC-32 of every entry whose name starts with "classes". Summing makes the result
     * independent of entry order; for example, CRCs 0x10 and 0x20 give 0x30.
     */
    private fun calculateCrc(file: ZipFile): Long {
        var entryValue = 0L
        val allEntries: List<ZipEntry> = Collections.list(file.entries())

        val dexEntries = allEntries
            .filter { it.name.startsWith("classes") }

        dexEntries.forEach { entry ->
            LogWrapper.d(TAG, "entry name = $entry, entry size = ${entry.size}")
            entryValue += entry.crc
        }

        return entryValue
    }

    /**
     * Uses the same entry filter as calculateCrc but sums uncompressed sizes; for example, entries
     * of 4,000,000 and 2,000,000 bytes give 6,000,000.
     */
    private fun calculateSize(file: ZipFile): Long {
        var entryValue = 0L
        val allEntries: List<ZipEntry> = Collections.list(file.entries())

        val dexEntries = allEntries
            .filter { it.name.startsWith("classes") }

        dexEntries.forEach { entry ->
            entryValue += entry.size
        }

        return entryValue
    }

    companion object {
        /**
         * canonicalName can be null, so the simple class name is used as a fallback.
         */
        private val TAG = SecurityManager::class.java.canonicalName ?: "SecurityManager"

        private const val AMAZON_PACKAGE = "com.amazon.venezia"
        private const val AMAZON = "Amazon Appstore"
        private const val HUAWEI_PACKAGE = "com.huawei.appmarket"
        private const val HUAWEI = "Huawei App Gallery"
        private const val WHATSAPP_PACKAGE = "com.whatsapp"
        private const val WHATSAPP = "WhatsApp"
        private const val SAMSUNG_GALAXY_PACKAGE = "com.sec.android.app.samsungapps"
        private const val SAMSUNG_GALAXY = "Samsung Galaxy Store"
        private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
        private const val GOOGLE_PLAY = "Google Play Store"
        private const val GOOGLE_CHROME_PACKAGE = "com.android.chrome"
        private const val CHROME = "Google chrome"
        private const val FIREFOX_PACKAGE = "org.mozilla.firefox"
        private const val FIREFOX = "Firefox"

        /**
         * Preference keys for the integrity baseline.
         */
        private const val CRC = "crc"
        private const val SIZE = "package size"
        private const val LAST_UPDATE = "last update"
    }
}

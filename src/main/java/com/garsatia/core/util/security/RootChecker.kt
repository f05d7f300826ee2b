/*
 * Decides whether the device looks rooted by running a chain of independent probes: installed
 * package lookups, file existence in known directories, parsed output of the getprop, mount and
 * which commands, build tags, running process names and an optional native library check. isRooted
 * combines the probes with short-circuit OR, so the first positive probe ends the run and later,
 * costlier probes such as the process commands and the native call are skipped. The native helper
 * is injected lazily and is only created when a native probe or the cloaking check first calls
 * get(). Every probe swallows its own failures and reports false instead.
 */
package com.garsatia.core.util.security

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract
import dagger.Lazy
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Scanner
import javax.inject.Inject

@Suppress("MaxLineLength")
class RootChecker @Inject constructor(
        private val appProvider: Application,
        private var rootCheckerNative: Lazy<RootCheckerNativeContract>
) : RootCheckerContract {

    /**
     * Order matters for cost only, since any true result stops evaluation; the native probes run
     * only when validInstaller is true, and the cloaking check is not part of this chain.
     */
    override fun isRooted(validInstaller: Boolean): Boolean {
        return (
                detectRootApplication(RootConstants.KNOWN_ROOT_PACKAGES, "checking ROOT management application existence", "ROOT management application detected", "ROOT management application not found") ||
                        detectRootApplication(RootConstants.KNOWN_DANGEROUS_APPS_PACKAGES, "checking ROOT dangerous application existence", "ROOT dangerous application detected", "ROOT dangerous application not found") ||
                        checkForBinaries("su") ||
                        checkForDangerousProps(RootConstants.DANGEROUS_PROPERTIES) ||
                        checkForRWPaths() ||
                        detectTestKeys() ||
                        checkSuExists() ||
                        nativeChecks(validInstaller) ||
                        checkForRootInRunningServices(appProvider.applicationContext)
                )
    }

    /**
     * The loop does not stop at the first hit, so every listed package is checked and logged; an
     * empty list returns false.
     */
    override fun detectRootApplication(packages: List<String>, checkMessage: String, detectionMessage: String, errorMessage: String): Boolean {
        val pm = appProvider.applicationContext.packageManager
        var rootDetected = false
        for (packageName in packages) {
            try {
                LogWrapper.d(TAG, "$checkMessage $packageName")
                // Throws NameNotFoundException when the package is not installed, which sends
                // control to the catch and leaves rootDetected unchanged.
                pm.getPackageInfo(packageName, 0)

                LogWrapper.d(TAG, "$detectionMessage: $packageName")
                rootDetected = true
            } catch (e: PackageManager.NameNotFoundException) {
                LogWrapper.d(TAG, "$errorMessage: $packageName")
            }
        }
        return rootDetected
    }

    /**
     * File(path, fileName) inserts a separator when needed, while the logged name is plain
     * concatenation; true if the file exists in any listed directory.
     */
    override fun checkForBinaries(fileName: String): Boolean {
        var rootDetected = false
        for (path in RootConstants.paths) {
            val file = "$path$fileName"
            if (File(path, fileName).exists()) {
                LogWrapper.d(TAG, "file $file detected in PATH")
                rootDetected = true
            }
        }
        return rootDetected
    }

    override fun checkForDangerousProps(properties: List<Pair<String, String>>): Boolean {
        // A duplicate key among the pairs keeps only its last value, since the map is built in
        // order.
        val dangerousProperties = mapOf(*properties.toTypedArray())
        val systemProperties = readSystemProperties("getprop")
        var result = false
        for (dangerousProperty in dangerousProperties.entries) {
            // A null map, from a failed or empty getprop run, matches nothing and leaves the
            // result false.
            systemProperties?.entries?.forEach { (key, value) ->
                if (key == dangerousProperty.key && value == dangerousProperty.value) {
                    LogWrapper.d(TAG, "Dangerous property found: $dangerousProperty")
                    result = true
                }
            }
        }
        return result
    }

    override fun checkForRWPaths(): Boolean {
        var result = false
        readMountDirectories("mount")?.forEach { mount ->
            val splitLine = mount.split(" ")
            // Blank lines, such as the one left by a trailing newline, have fewer than six fields
            // and are skipped here.
            if (splitLine.size < 6) {
                LogWrapper.d(TAG, "mount directory $mount wrong format")
                return@forEach
            }
            val mountPoint = splitLine[2]
            val mountOptions = splitLine[5].replace("(", "").replace(")", "")

            if (checkSensitiveDirectoriesRWPermissions(mountPoint, mountOptions)) {
                result = true
            }
        }
        return result
    }

    override fun detectTestKeys() = Build.TAGS?.contains("test-keys", true) ?: false

    override fun checkSuExists(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // If which prints nothing, readLine returns null and the resulting exception is caught
            // below, so the result is false.
            bufferedReader.readLine().isNotEmpty()
        } catch (e: Exception) {
            false
        } finally {
            // Runs on success and failure alike so the child process is never left running.
            process?.destroy()
        }
    }

    override fun nativeChecks(validInstaller: Boolean): Boolean {
        return validInstaller && (checkForRootNative() || checkForMagiskBinary())
    }

    override fun checkForRootNative(): Boolean {
        val nativeHelper = rootCheckerNative.get()
        // Without the loaded library any native call would throw, so the probe reports false
        // instead.
        return if (!nativeHelper.wasNativeLibraryLoaded()) {
            LogWrapper.d(TAG, "Native library failed to load, diagnosis of rooting Natively is not possible")
            false
        } else {
            val paths = arrayListOf<Any>()
            // Each candidate is the directory prefix followed directly by "su", the same locations
            // checkForBinaries("su") tests.
            RootConstants.paths.forEach { path -> paths.add("${path}su") }
            try {
                nativeHelper.setLogDebugMessagesNative(false)
                val rootResult = nativeHelper.checkForRootNative(paths.toTypedArray())
                LogWrapper.d(TAG, "native rooting check = $rootResult")
                rootResult
            } catch (e: UnsatisfiedLinkError) {
                false
            }
        }
    }

    override fun checkForMagiskBinary() = checkForBinaries("magisk")

    override fun checkForRootCloakingApplications(): Boolean {
        // Reports cloaking when the library loaded yet one of its methods cannot be called, or
        // when a known cloaking package is installed.
        val rootCloaked = (rootCheckerNative.get().wasNativeLibraryLoaded() && !checkForNativeLibraryReadAccess()) || detectRootApplication(RootConstants.KNOWN_ROOT_CLOAKING_PACKAGES, "checking ROOT cloaking application existence", "ROOT cloaking application detected", "ROOT cloaking application not found")
        LogWrapper.d(TAG, "is device cloaked = $rootCloaked")
        return rootCloaked
    }

    override fun checkForRootInRunningServices(context: Context) = try {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null list makes the loop throw a NullPointerException, which is a RuntimeException and
        // yields false.
        val runningServices = manager.runningAppProcesses
        // The result is true if any process in the list matches; an empty list counts as not detected.
        var denySuccess = false
        for (runningServiceInfo in runningServices) {
            denySuccess = denySuccess || when {
                runningServiceInfo.processName.contains("superuser") -> true

                runningServiceInfo.processName.contains("supersu") -> true

                else -> false
            }
        }
        denySuccess
    } catch (e: RuntimeException) {
        false
    }

    private fun checkForNativeLibraryReadAccess(): Boolean {
        var result = false
        try {
            // A harmless native call; if it binds without UnsatisfiedLinkError, the native methods
            // are reachable.
            rootCheckerNative.get().setLogDebugMessagesNative(false)
            result = true
        } catch (e: UnsatisfiedLinkError) {
            result = false
        }
        return result
    }

    private fun readSystemProperties(command: String): Map<String, String>? {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(command)
            process.inputStream?.let {
                    // The "\A" delimiter makes next() return the whole output as one token, which
                    // is then cut into lines; empty output throws and ends with null.
                    input -> return Scanner(input).use { scanner -> scanner.useDelimiter("\\A").next() }.split("\n").associate { pair ->
                        pair.split(":").let {
                                // "a:b" gives ("a", "b"); a line with no colon or several colons
                                // keeps only its first part with an empty value; a repeated key
                                // keeps its last value.
                                properties -> if (properties.size == 2) Pair(properties[0], properties[1]) else Pair(properties[0], "")
                        }
                    }
            }
        } catch (ignored: Exception) {
        } finally {
            process?.destroy()
        }
        return null
    }

    private fun readMountDirectories(command: String): List<String>? {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(command)
            process.inputStream?.let {
                    // Same whole-stream read as readSystemProperties, returning raw lines
                    // including any trailing empty one.
                    inputStream -> return Scanner(inputStream).use { scanner -> scanner.useDelimiter("\\A").next() }.split("\n")
            }
        } catch (ignored: Exception) {
        } finally {
            process?.destroy()
        }
        return null
    }

    private fun checkSensitiveDirectoriesRWPermissions(mountPoint: String, mountOptions: String): Boolean {
        var result = false
        if (RootConstants.PATHS_THAT_SHOULD_NOT_BE_WRITABLE.contains(mountPoint))
            // Options are compared case-insensitively, so "RW" also counts; mount points not in
            // the list are never examined.
            for (option in mountOptions.split(","))
                if (option.equals("rw", true)) {
                    LogWrapper.d(TAG, "path $mountPoint with rw permissions")
                    result = true
                }
        return result
    }

    companion object {
        private val TAG = RootChecker::class.java.canonicalName ?: "RootChecker"
    }
}

/*
 * Declares the boolean checks that a root detector offers: overall verdicts that take an
 * installer-validity flag, and separate probes for binaries, packages, properties, paths and
 * running services.
 */
package com.garsatia.threeDS2.main.common.utils.root

import android.content.Context

interface RootCheckerContract {
    /**
     * Both isRooted and nativeChecks take the installer flag, and each implementation decides how
     * it affects the result.
     */
    fun isRooted(validInstaller: Boolean): Boolean

    fun checkForRootNative(): Boolean

    fun checkForBinaries(fileName: String): Boolean

    fun checkSuExists(): Boolean

    fun detectRootApplication(
        packages: List<String>,
        checkMessage: String,
        detectionMessage: String,
        errorMessage: String,
    ): Boolean

    fun checkForRootCloakingApplications(): Boolean

    fun detectTestKeys(): Boolean

    fun checkForDangerousProps(properties: List<Pair<String, String>>): Boolean

    fun checkForRWPaths(): Boolean

    fun checkForMagiskBinary(): Boolean

    fun nativeChecks(validInstaller: Boolean): Boolean

    fun checkForRootInRunningServices(context: Context): Boolean
}

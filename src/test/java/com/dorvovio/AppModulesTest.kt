/*
 * Robolectric tests for two small modules called through Host: AppChecker reports whether a
 * package is installed, and OpenSettings starts the system settings screen.
 */
package com.dorvovio

import com.dorvovio.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    @Test
    fun appCheckerTellsInstalledFromMissing() {
        val host = Host.boot {}
        // The answers are compared in call order, so the first call must resolve true and the
        // second false.
        host.run("AppChecker.isAppInstalled \"com.dorvovio\"")
        host.run("AppChecker.isAppInstalled \"no.such.app\"")
        assertEquals(
            listOf("AppChecker.isAppInstalled → resolve true", "AppChecker.isAppInstalled → resolve false"),
            host.lines.filter { it.startsWith("AppChecker") },
        )
    }

    @Test
    fun openSettingsStartsSettingsScreen() {
        val host = Host.boot {}
        host.run("OpenSettings.open")
        // Host records a "started:" line with the action of each launched intent; the test looks
        // for the settings action.
        assertTrue(host.lines.contains("started: android.settings.SETTINGS"))
    }
}

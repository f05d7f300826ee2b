// Entry of the React Native host stand-in (see Host.kt): `HostMain <calls file>` boots the app under Robolectric
// and runs the file's lines, one call or action a line, printing what comes back.
package com.dorvovio.host

import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostRun {
    @Test
    fun run() {
        // the local stand-ins of the servers the app talks to start here
        val host = Host.boot()
        File(System.getProperty("host.calls")).readLines().forEach(host::run)
    }
}

object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("host.calls", File(args[0]).absolutePath)
        val result = JUnitCore.runClasses(HostRun::class.java)
        result.failures.forEach { println("host failed: ${it.trace}") }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

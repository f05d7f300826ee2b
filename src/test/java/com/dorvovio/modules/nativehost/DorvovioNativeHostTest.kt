/*
 * Checks that a constant, a synchronous function, an async function and the event it emits all
 * reach Host, in the order they happen.
 */
package com.dorvovio.modules.nativehost

import com.dorvovio.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorvovioNativeHostTest {
    @Test
    fun constantsFunctionsAndEventsReachTheHost() {
        // Lines are cleared after boot, so only the lines from the calls below remain.
        val host = Host.boot {}.apply { lines.clear() } // the app's screen launched
        host.run("DorvovioNativeHost.PI")
        host.run("DorvovioNativeHost.hello")
        host.run("DorvovioNativeHost.setValueAsync \"x\"")
        // The onChange event line comes before the resolve line, so setValueAsync emits before its
        // promise settles. Lines starting with ">" are left out of the comparison.
        assertEquals(
            listOf(
                "DorvovioNativeHost.PI → ${Math.PI}",
                "DorvovioNativeHost.hello → \"Hello world! 👋\"",
                "event onChange {\"value\":\"x\"}",
                "DorvovioNativeHost.setValueAsync → resolve null",
            ),
            host.lines.filterNot { it.startsWith(">") },
        )
    }
}

package com.dorvovio.connectpay

import com.dorvovio.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectPayModuleTest {
    @Test
    fun checkSessionInterruptedAnswersTheFlagOnce() {
        val host = Host.boot {}
        host.app.getSharedPreferences("ConnectPayGuard", 0).edit().putBoolean("sessionInterrupted", true).apply()
        host.run("ConnectPayModule.checkSessionInterrupted")
        host.run("ConnectPayModule.checkSessionInterrupted")
        assertEquals(
            listOf("ConnectPayModule.checkSessionInterrupted → callback [true]", "ConnectPayModule.checkSessionInterrupted → callback [false]"),
            host.lines.filter { it.startsWith("ConnectPayModule") },
        )
    }
}

/*
 * Checks that the service logger appends events to its file as JSON that reads back as
 * SdkEventModel, and that its global VERSION survives a later init.
 */
package com.pridalia.cpservicelog

import com.google.gson.Gson
import com.pridalia.cpservicelog.model.SdkEventModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CPServiceLoggerTest {
    @Test
    fun appendedEventsKeepNonAsciiText() {
        CPServiceLogger.initLogger(RuntimeEnvironment.getApplication(), fileName = "test-log.txt")
        // The log file can outlive a test, so it is emptied first, and only these two events are
        // read back.
        CPServiceLogger.deleteLog()
        CPServiceLogger.i("log", "Zahlung für Konto €", "first")
        CPServiceLogger.w("log", "second", "second")
        val events = Gson().fromJson(CPServiceLogger.getLog(), SdkEventModel::class.java).sdkEvent!!.events!!
        assertEquals(listOf("Zahlung für Konto €", "second"), events.map { it.msg })
        // i and w record their level as INFO and WARNING, in the order they were logged.
        assertEquals(listOf("INFO", "WARNING"), events.map { it.type })
    }

    @Test
    fun initWithoutAVersionKeepsTheEarlierOne() {
        CPServiceLogger.initLogger(RuntimeEnvironment.getApplication(), version = "v2")
        CPServiceLogger.initLogger(RuntimeEnvironment.getApplication(), apiKey = "local-api-key")
        try {
            assertEquals("v2", VERSION)
        } finally {
            // VERSION is global, so it is reset for other tests even when the assertion fails.
            VERSION = null
        }
    }
}

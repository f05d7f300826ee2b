/*
 * Checks that an action which throws on its first run does not stop later runs; the action records
 * the blocked flag it is given. Emits start only once the limiter's collector has subscribed. The
 * second emit falls inside the window and never reaches the action, and the one after 5.5 seconds
 * runs with blocked false.
 */
package ratelimiter

import com.garsatia.core.util.coroutines.CoroutineContextProvider
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ratelimiter.EmitterRegistry.RequestEvent.TrackFingerprint

/** The rate limiter: one event per five-second window reaches the action. */
@RunWith(RobolectricTestRunner::class)
class RateLimiterTest {

    @Test
    fun aFailingActionAndAnEarlierBlockLeaveLaterEventsToRunUnblocked() {
        val runs = CopyOnWriteArrayList<Boolean>()
        val limiter = RateLimiter(CoroutineContextProvider())
        limiter.registerEmitter("fingerprint", { blocked, _, _ ->
            runs.add(blocked)
            if (runs.size == 1) throw IllegalStateException("network down")
        }, null)
        val flow = limiter.getActionFlow("fingerprint")!!
        runBlocking {
            withTimeout(5000) { while (flow.subscriptionCount.value == 0) delay(10) }
            flow.emit(TrackFingerprint(null))
            flow.emit(TrackFingerprint(null)) // inside the window: blocked
            delay(5500)
            flow.emit(TrackFingerprint(null))
            withTimeout(5000) { while (runs.size < 2) delay(10) }
        }
        assertEquals(listOf(false, false), runs)
    }
}

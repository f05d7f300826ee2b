/*
 * Runs the registered action of one named emitter for each request event it collects. It passes
 * the emitter's blocked flag, its config parameters and the event's callback. It reads all of
 * these from the rate limiter's emitter map at the time of each event.
 */
package ratelimiter

import app.logging.AppLog
import app.util.FlowOps
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import ratelimiter.EmitterRegistry.RequestEvent

internal class ActionCollector(private val rateLimiter: RateLimiter, private val name: String) :
    FlowCollector<RequestEvent> {
    override suspend fun emit(value: RequestEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: RequestEvent) {
        // Looked up again for every event; if the name is no longer in the map, the call below is
        // skipped through the null-safe chain.
        val parameters = rateLimiter.emitters[name]?.configParameters
        val isBlocked = with(FlowOps) { rateLimiter.emitters[name]?.blocked.isTrue() }
        // A failing action ends only its own event, so the collector goes on with the next ones.
        try {
            rateLimiter.emitters[name]?.action?.invoke(isBlocked, parameters, event.callback)
        } catch (e: Exception) {
            // Throws again if the coroutine was cancelled, so cancellation ends the collector
            // rather than being logged as an action error.
            currentCoroutineContext().ensureActive()
            AppLog.debug("RateLimiter", "Error while handling an emitter event : ${e.message}")
        }
    }
}

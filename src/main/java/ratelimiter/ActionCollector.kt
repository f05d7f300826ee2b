package ratelimiter

import app.util.FlowOps
import kotlinx.coroutines.flow.FlowCollector
import ratelimiter.EmitterRegistry.RequestEvent

internal class ActionCollector(private val rateLimiter: RateLimiter, private val name: String) :
    FlowCollector<RequestEvent> {
    override suspend fun emit(value: RequestEvent) {
        handleEvent(value)
    }

    /**
     * Looks the entry up by name on every event, so the current action, parameters and blocked
     * flag apply; if the entry is gone, nothing runs.
     */
    suspend fun handleEvent(event: RequestEvent) {
        val parameters = rateLimiter.emitters[name]?.configParameters
        val isBlocked = with(FlowOps) { rateLimiter.emitters[name]?.blocked.isTrue() }
        rateLimiter.emitters[name]?.action?.invoke(isBlocked, parameters, event.callback)
    }
}

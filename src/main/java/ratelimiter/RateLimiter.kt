/*
 * Keeps one emitter and one collecting coroutine for each name. Registering a name cancels that
 * name's earlier collector, stores a new emitter with a new shared flow, and starts a collector.
 * The collector logs each event, passes it through FlowOps.rateLimit with 5000L and hands it to an
 * ActionCollector. Collectors run on the provider's io context under a SupervisorJob, so a failed
 * child does not cancel the others.
 */
package ratelimiter

import com.garsatia.core.util.coroutines.CoroutineContextProvider
import app.logging.AppLog
import app.util.FlowOps
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.util.configparameters.ConfigParameters
import ratelimiter.EmitterRegistry.Emitter

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RateLimiter(private var coroutineContextProvider: CoroutineContextProvider) : EmitterRegistry {
    private val scope = CoroutineScope(SupervisorJob() + coroutineContextProvider.io)
    override val emitters: MutableMap<String, Emitter> = ConcurrentHashMap()
    /**
     * The running Job for each name, so that registerEmitter can cancel it before it replaces the
     * emitter.
     */
    private val collectors: MutableMap<String, Job> = ConcurrentHashMap()

    /**
     * If no emitter exists under the name, the chain yields null and the job finishes at once.
     */
    fun startCollecting(name: String) = scope.launch {
        try {
            // The callback given to rateLimit sets this emitter's blocked flag, which
            // ActionCollector then hands to the action; an event that passes clears it again.
            emitters[name]?.actionEmitter
                ?.onEach { event -> AppLog.debug("RateLimiter", "Action triggered: $event") }
                ?.let { flow ->
                    with(FlowOps) { flow.rateLimit(5000L) { emitters[name]?.blocked = true } }
                }
                ?.onEach { emitters[name]?.blocked = false }
                ?.collect(ActionCollector(this@RateLimiter, name))
        } catch (e: Exception) {
            // Throws again on cancellation, so a collector cancelled by re-registration is not
            // logged as an error.
            ensureActive()
            AppLog.debug("RateLimiter", "Error while collecting an emitter event : ${e.message}")
        }
    }

    override fun registerEmitter(name: String,
                                 action: suspend (Boolean, ConfigParameters?, GarsatiaRequestCallback?) -> Unit,
                                 parameters: ConfigParameters?) {
        // The old collector is cancelled before the map entry is overwritten.
        collectors.remove(name)?.cancel()
        // With the default MutableSharedFlow(), there is no replay. Events emitted before the
        // collector subscribes are lost.
        emitters[name] = Emitter(name, MutableSharedFlow(), action, parameters)
        collectors[name] = startCollecting(name)
    }

    companion object
}

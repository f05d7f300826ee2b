/*
 * Defines a registry of named emitters. Each one pairs a shared flow of request events with a
 * suspend action, its config parameters and a mutable blocked flag. Callers register a name and
 * then get that flow through getActionFlow to emit events into it.
 */
package ratelimiter

import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.util.configparameters.ConfigParameters

import kotlinx.coroutines.flow.MutableSharedFlow

interface EmitterRegistry {

    /**
     * blocked is the only mutable field and starts false; it is part of data-class equality and
     * copy.
     */
    data class Emitter(val name: String, val actionEmitter: MutableSharedFlow<RequestEvent>,
                       val action: suspend (Boolean, ConfigParameters?, GarsatiaRequestCallback?) -> Unit,
                       val configParameters: ConfigParameters?, var blocked : Boolean = false)

    /**
     * Keyed by emitter name, so registering a name again replaces its entry.
     */
    val emitters: MutableMap<String, Emitter>

    sealed class RequestEvent(private val requestCallback: GarsatiaRequestCallback?) {
        abstract val callback: GarsatiaRequestCallback?
        data class TrackFingerprint(override val callback: GarsatiaRequestCallback?) : RequestEvent(callback)
    }

    fun registerEmitter(name: String,
        action: suspend (Boolean, ConfigParameters?, GarsatiaRequestCallback?) -> Unit,
        parameters: ConfigParameters?)

    /**
     * Returns null when no emitter is registered under the name.
     */
    fun getActionFlow(name: String): MutableSharedFlow<RequestEvent>? = emitters[name]?.actionEmitter

    companion object Singleton {}
}

package app.util

import com.garsatia.core.model.GarsatiaError
import ratelimiter.EmitterRegistry
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object FlowOps {

  /**
   * isNotFalse counts null as true, while isTrue counts null as false.
   */
  fun Boolean?.isNotFalse(): Boolean = this != false
  fun Boolean?.isTrue(): Boolean = this == true
  fun Long?.orZero(): Long = this ?: 0L

  // A value passes only while the window is open; each passing value closes it for windowMs.
  fun <T> Flow<T>.rateLimit(windowMs: Long, onBlocked: (() -> Unit)?): Flow<T> = channelFlow {
    // The lock guards windowOpen, because the delayed reopen runs in its own coroutine alongside
    // collect.
    val limiter = Mutex()
    var windowOpen = true
    collect { value ->
      val allowed = limiter.withLock {
        if (windowOpen) {
          windowOpen = false
          // With windowMs 1000, a value at 0 ms passes and values before 1000 ms are dropped.
          launch {
            delay(windowMs)
            limiter.withLock { windowOpen = true }
          }
          true
        } else {
          false
        }
      }
      // Blocked values are dropped, not queued.
      if (allowed) send(value) else {
        onBlocked?.invoke()
        // Surface a standard error to the provided callback, without terminating the flow
        (value as? EmitterRegistry.RequestEvent)?.callback?.failure(
          GarsatiaError("Event blocked by rate limiter")
        )
      }
    }
  }

}

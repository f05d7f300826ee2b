package com.telverix.hydra.android.sdk.network

import com.telverix.hydra.android.sdk.utils.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

class CoroutineControlledHelper<T> {

    @PublishedApi
    internal val activeTask = AtomicReference<Deferred<T>?>(null)
    private val activeJobs = AtomicReference<Job?>(null)
    @PublishedApi
    internal val taskQueue = ConcurrentLinkedQueue<suspend () -> T>()

    /**
     * Retry using io
     */
    suspend fun retryIO(
        times: Int = 10,
        initialDelay: Long = 5000L,
        maxDelay: Long = 120000L,
        factor: Double = 2.0,
        requestType: Boolean = false,
        timeout: Long,
        enableQueue: Boolean = false,
        skipLogging: Boolean = false,
        block: suspend () -> T
    ): T {

        if (isTaskActive() && enableQueue) {
            taskQueue.add {
                retryIO(
                    times = times,
                    initialDelay = initialDelay,
                    maxDelay = maxDelay,
                    factor = factor,
                    timeout = timeout,
                    requestType = requestType,
                    enableQueue = enableQueue,
                    skipLogging = skipLogging,
                    block = block
                )
            }
            // The caller gets the currently active task's result, while its own retry is queued
            // and runs later through processQueue; this throws if the active task finished after
            // the check above.
            return activeTask.get()?.await()
                ?: throw IllegalStateException("No active task found") // Wait for the current task to finish
        }

        var currentDelay = initialDelay
        // Runs times guarded attempts plus the final one below, so times + 1 in all; the final
        // attempt's exceptions reach the caller.
        repeat(times) { idx ->
            if (!skipLogging) Logger.d("Retry Count:", "${idx + 1}")
            // Only IOException and timeouts are retried; any other exception propagates at once.
            try {
                return withTimeout(timeout) {
                    doBackgroundTask(requestType = requestType, block = block)
                }
            } catch (e: IOException) {
                // you can log an error here and/or make a more finer-grained
                // analysis of the cause to see if retry is needed
            } catch (e: TimeoutCancellationException) {
            }
            delay(currentDelay)
            // Delay grows by factorial, capped at maxDelay: with initialDelay 5000 and maxDelay
            // 120000 the waits are 5000, 5000, 10000, 30000, then 120000 (5000*24) and the cap
            // from then on.
            currentDelay = (initialDelay * factorial(idx + 1)).coerceAtMost(maxDelay)
            if (!skipLogging) {
                Logger.d("Factorial Count :", "${factorial(idx + 1)}")
                Logger.d("Current Delay :", "$currentDelay")
            }
        }

        return withTimeout(timeout) {
            doBackgroundTask(requestType = requestType, block = block)
        } // last attempt
    }

    /**
     * Ranges below 2 are empty, so 0 and 1 give 1.
     */
    private fun factorial(num: Int): Int = (2..num).fold(1, Int::times)

    private suspend fun doBackgroundTask(
        requestType: Boolean,
        block: suspend () -> T
    ): T {
        return if (requestType) {
            joinPreviousOrRun(block)
        } else {
            cancelPreviousThenRun(block)
        }
    }

    @PublishedApi
    internal suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        activeTask.get()?.cancelAndJoin() // cancel preexisting task (if any) and wait for it to complete
        return coroutineScope {
            val newTask = async { block() }
            // Clear the active task once it is done
            newTask.invokeOnCompletion { activeTask.compareAndSet(newTask, null) }
            activeTask.set(newTask)
            newTask.await()
        }
    }

    @PublishedApi
    internal suspend fun joinPreviousOrRun(block: suspend () -> T): T {
        activeTask.get()?.let { return it.await() }
        return coroutineScope {
            // Lazy, so block never runs unless this task wins registration.
            val newTask = async(start = CoroutineStart.LAZY) { block() }
            // Clear the active task once it is done
            newTask.invokeOnCompletion { activeTask.compareAndSet(newTask, null) }

            // Try to register the new task if no other task has been set
            while (true) {
                if (activeTask.compareAndSet(null, newTask)) {
                    // If successful, wait for the result
                    val result = newTask.await()
                    processQueue()
                    return@coroutineScope result
                } else {
                    // If another task is already set, wait for it
                    val anotherTask = activeTask.get()
                    if (anotherTask != null) {
                        // The unstarted lazy task must be cancelled or coroutineScope would never
                        // complete.
                        newTask.cancel() // Cancel the new task if another task has been set
                        val result = anotherTask.await()
                        processQueue()
                        return@coroutineScope result
                    }
                }
                // The registration failed but the other task cleared before it was read, so try
                // again.
                yield() // Allow other coroutines to run
            }
            @Suppress("UNREACHABLE_CODE")
            throw IllegalStateException()
        }
    }

    @PublishedApi
    internal suspend fun processQueue() {
        // Queued retries run one after another in the caller's coroutine.
        while (!taskQueue.isEmpty()) {
            // Poll the next task from the queue and run it
            try {
                taskQueue.poll()?.invoke()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    fun isTaskActive(): Boolean {
        val task = activeTask.get()
        return if (task != null) {
            task.isActive
        } else {
            false
        }
    }

    private fun isTaskJob(): Boolean {
        val task = activeJobs.get()
        return if (task != null) {
            task.isActive
        } else {
            false
        }
    }

    suspend fun performJob(
        delayDuration: Long,
        forceStart: Boolean = false,
        block: suspend () -> T
    ) {
        try {
            // A running job is left alone unless forceStart replaces it.
            if (isTaskJob() && !forceStart) {
                return
            }
            // coroutineScope waits for the launched job, so this suspends for the delay plus
            // block; failures are swallowed by the catch below.
            coroutineScope {
                if (forceStart) {
                    activeJobs.get()?.cancel()
                }
                val newJob = launch {
                    delay(delayDuration)
                    block()
                }
                activeJobs.set(newJob)
            }
        } catch (ex: Exception) {
        }
    }

    suspend fun performActiveTask(
        delayDuration: Long,
        forceStart: Boolean = false,
        block: suspend () -> T
    ): T? {
        // Returns null instead of waiting when a task is already active.
        if (isTaskActive() && !forceStart) {
            return null
        }
        return coroutineScope {
            val newTask = async(start = CoroutineStart.LAZY) {
                delay(delayDuration)
                block()
            }
            // Clear the active task once it is done
            newTask.invokeOnCompletion { activeTask.compareAndSet(newTask, null) }
            // Awaiting starts the lazy task only once it is registered as the active task.
            if (forceStart) activeTask.getAndSet(newTask)?.cancel()
            if (forceStart || activeTask.compareAndSet(null, newTask)) {
                // If successful, wait for the result
                return@coroutineScope newTask.await()
            }
            // The lazy task was never started; cancel it so the scope can complete
            newTask.cancel()
            return@coroutineScope null
        }
    }
}

/*
 * A CoroutineWorker that reads the API key from its input, gets the worker component for that key
 * and injects itself. It then runs one blocking HTTP call on the io context and maps the outcome
 * to a WorkManager Result. Subclasses override buildCall to send a different body and share
 * payload().
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.garsatia.core.di.components.WorkerComponent
import com.garsatia.core.model.Events
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.coroutines.BaseCoroutineContext
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import retrofit2.Call

/**
 * Resends a clickstream batch that failed (input "Api" and "Payload"). No reply or a 429/5xx
 * reply retries with the request's backoff; any other reply ends the work.
 */
@ExperimentalSerializationApi
open class GarsatiaWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    @Inject
    lateinit var endpointClient: EndpointService

    @Inject
    lateinit var coroutineContextProvider: BaseCoroutineContext

    override suspend fun doWork(): Result {
        // Without a key nothing can be sent, so the work ends without a retry.
        val apiKey = inputData.getString(StringUtils.WORKER_KEY_APIKEY) ?: return Result.failure()
        // Injection must happen first, because the next line reads the lateinit
        // coroutineContextProvider and would throw.
        WorkerComponent.initAndGet(apiKey).inject(this)
        return withContext(coroutineContextProvider.io) {
            try {
                // The token is "token " plus the key, so key abc gives "token abc". execute()
                // blocks, which is why this runs on the io context.
                val response = buildCall("token $apiKey").execute()
                when {
                    response.isSuccessful -> Result.success()
                    response.code() == 429 || response.code() in 500..599 -> Result.retry()
                    else -> Result.failure()
                }
            } catch (e: IOException) {
                Result.retry()
            } catch (e: Exception) {
                // Anything else ends the work, including a payload that fails to decode, since
                // that throws outside IOException.
                Result.failure()
            }
        }
    }

    protected open fun buildCall(token: String): Call<Unit> =
        endpointClient.doData(token, payload())

    /**
     * A missing payload key yields null, which is passed to the endpoint unchanged.
     */
    protected fun payload(): Events? = inputData.getString(StringUtils.WORKER_KEY_PAYLOAD)?.let {
        EncoderDecoder.decoderFormatter.decodeFromString<Events?>(it)
    }
}

package com.garsatia.core.repository

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.serialization.ExperimentalSerializationApi
import retrofit2.Call

/**
 * Resends a fingerprint that failed, under the same rules as [GarsatiaWorker].
 */
@ExperimentalSerializationApi
class GarsatiaFingerprintWorker(context: Context, params: WorkerParameters) : GarsatiaWorker(context, params) {
    override fun buildCall(token: String): Call<Unit> = endpointClient.sendFingerprint(token, payload())
}

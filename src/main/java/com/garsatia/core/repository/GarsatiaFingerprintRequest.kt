/*
 * Specializes GarsatiaRequest for uploading device fingerprints. The overrides describe one upload
 * in two forms: a direct Retrofit call and a WorkManager job run by GarsatiaFingerprintWorker
 * under a fixed tag, needing a connected network. Both forms send the same API key and the payload
 * held by the base class.
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encodeToString
import retrofit2.Call

@ExperimentalSerializationApi
class GarsatiaFingerprintRequest(
    context: Context,
    deviceIdWrapper: DeviceIdFacadeContract,
    private val apiKey: String?,
    endpointService: EndpointService
) : GarsatiaRequest(context, apiKey, deviceIdWrapper, endpointService) {

    /**
     * The tag lets every fingerprint job be found or cancelled together through WorkManager.
     */
    override val workerTag = "GarsatiaSendFingerprint"

    override val workerClass: Class<out ListenableWorker> = GarsatiaFingerprintWorker::class.java

    /**
     * As a getter this builds a new single-use Call on each access, using the current payload and
     * a "token "-prefixed key.
     */
    override val call: Call<Unit>
        get() = endpointClient.sendFingerprint(
            token = "token $apiKey",
            data = payload
        )

    override val constraints: Constraints
        get() = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /**
     * Recomputed on each access, so the worker gets the payload as it stands when the job is
     * built.
     */
    override val inputData: Data
        get() {
            val encoderFormatter = EncoderDecoder.encoderFormatter
            return Data.Builder()
                .putString("Api", apiKey)
                .putString(
                    "Payload",
                    encoderFormatter.encodeToString(payload)
                )
                .build()
        }
}

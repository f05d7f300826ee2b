/*
 * Reuses GarsatiaWorker's key lookup, injection and result mapping, and swaps only the call: it
 * posts a MobileReportRequest decoded from its own input key.
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.WorkerParameters
import com.garsatia.core.model.MobileReportRequest
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import retrofit2.Call

/**
 * Sends a mobile error report (input "Api" and "MobileReportRequest"), under the same rules as
 * [GarsatiaWorker].
 */
@ExperimentalSerializationApi
class MobileReportWorker(context: Context, params: WorkerParameters) : GarsatiaWorker(context, params) {
    /**
     * A missing request key passes null. A malformed one throws, and doWork turns that into a
     * failure.
     */
    override fun buildCall(token: String): Call<Unit> = endpointClient.sendMobileReport(
        token,
        inputData.getString(StringUtils.WORKER_KEY_MOBILE_REPORT_REQUEST)?.let {
            EncoderDecoder.decoderFormatter.decodeFromString<MobileReportRequest>(it)
        }
    )
}

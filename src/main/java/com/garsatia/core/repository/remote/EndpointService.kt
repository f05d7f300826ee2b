package com.garsatia.core.repository.remote

import com.garsatia.core.model.Events
import com.garsatia.core.model.MobileReportRequest
import com.garsatia.core.util.StringUtils
import retrofit2.Call

/**
 * The server's endpoints; token is the Authorization header ("token <api key>").
 */
interface EndpointService {
    fun doData(token: String, data: Events?): Call<Unit>

    fun sendMobileReport(token: String, data: MobileReportRequest?): Call<Unit>

    fun sendFingerprint(token: String, data: Events?, source: String = StringUtils.source): Call<Unit>
}

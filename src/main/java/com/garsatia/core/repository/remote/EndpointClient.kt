/*
 * Adapts the injected Retrofit instance to EndpointService. A Retrofit-generated proxy of the
 * nested EndpointCalls interface makes three POST requests, and each one carries the caller's
 * token in the Authorization header. Each method returns an unexecuted Call<Unit>, so callers must
 * execute or enqueue it themselves.
 */
package com.garsatia.core.repository.remote

import com.garsatia.core.model.Events
import com.garsatia.core.model.MobileReportRequest
import com.garsatia.core.model.Payload
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.retrofit.RetrofitContract
import javax.inject.Inject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("MaxLineLength")
class EndpointClient @Inject constructor(
    private val retrofitClient: RetrofitContract
) : EndpointService {

    /**
     * Built once at construction from retrofitClient.retrofit, so the relative paths below resolve
     * against that instance's base URL.
     */
    private var api: EndpointCalls = retrofitClient.retrofit.create(EndpointCalls::class.java)

    interface EndpointCalls {
        @POST("click")
        fun doData(
            @Header("Authorization") token: String,
            @Body objectAsJSon: Events? = null
        ): Call<Unit>

        @POST("mobilereport")
        fun sendMobileReport(
            @Header("Authorization") token: String,
            @Body @Suppress("MaxLineLength") mobileReportRequest: MobileReportRequest?
        ): Call<Unit>

        // source goes out as a query parameter, so the default StringUtils.source produces
        // fingerprint?source=android.
        @POST("fingerprint")
        fun sendFingerprint(
            @Header("Authorization") token: String,
            @Body objectAsJSon: Payload? = null,
            @Query("source") source: String = StringUtils.source
        ): Call<Unit>
    }

    override fun doData(token: String, data: Events?): Call<Unit> = api.doData(token, data)

    override fun sendMobileReport(token: String, data: MobileReportRequest?): Call<Unit> = api.sendMobileReport(token, data)

    /**
     * Only the first element of data.events reaches the endpoint, and a null data or null events
     * list yields a null payload.
     */
    override fun sendFingerprint(token: String, data: Events?, source: String): Call<Unit> =
        api.sendFingerprint(token, data.derivePayload(), source)

    // The fingerprint endpoint takes only the first event of the batch
    private fun Events?.derivePayload(): Payload? = this?.events?.get(0)
}

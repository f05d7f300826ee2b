/*
 * Passes each request down the chain unchanged and returns the resulting response as is.
 */
package com.garsatia.core.util.networking_interceptors

import okhttp3.Interceptor
import okhttp3.Response

open class HandShakeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.handshake
        return response
    }
}

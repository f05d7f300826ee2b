/*
 * Adds JSON content-type and accept headers, both with a UTF-8 charset, to every request before it
 * proceeds.
 */
package com.garsatia.core.util.networking_interceptors

import okhttp3.Interceptor
import okhttp3.Response

open class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The original request cannot be changed, so a copy is built that carries the extra
        // headers.
        val builder = chain.request().newBuilder()
        // addHeader appends rather than replaces, so a request that already has these headers ends
        // up with both values.
        builder.addHeader(HEADER_CONTENT_TYPE, "${MediaType}${parameter}")
                .addHeader(ACCEPT, "${MediaType}${parameter}")
        return chain.proceed(builder.build())
    }

    companion object {
        private val TAG = HeaderInterceptor::class.java.canonicalName
        private const val MediaType = "application/json"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val ACCEPT = "Accept"
        private const val parameter = ";charset=UTF-8"
    }
}

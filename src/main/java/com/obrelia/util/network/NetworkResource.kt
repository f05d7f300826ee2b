package com.obrelia.util.network

/**
 * The outcome of a network request, holding either a response or a [NetworkException].
 *
 * @property response the network response
 * @property exception any network or parsing exceptions that occurred
 */
data class NetworkResource<T>(
    val response: T? = null,
    val exception: NetworkException? = null
)

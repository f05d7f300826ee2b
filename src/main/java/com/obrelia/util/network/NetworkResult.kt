package com.obrelia.util.network

/**
 * A response augmented with the [code] it returned from the server.
 * Note that network and serialization errors will still throw a NetworkException.
 */
data class NetworkResult<out T>(
    val code: Int,
    val body: T
)

package com.obrelia.util.network;

/**
 * A server's error body, turned into the exception the caller sees.
 */
public interface ErrorResponse {
    NetworkException getNetworkException();
}

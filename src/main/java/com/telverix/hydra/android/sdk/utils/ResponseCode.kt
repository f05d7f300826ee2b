/*
 * Turns a numeric response code into a StatusCode entry that carries whether the request may be
 * retried and a message text. from compares the number against each entry's code in turn and falls
 * back to Unknown when none match, so callers always get a non-null entry. A new entry is only
 * reachable through from if it also gets its own branch there.
 */
package com.telverix.hydra.android.sdk.utils

internal object ResponseCode {

    /**
     * Example: 503 gives ServiceUnavailable with isRetrial true, while 302 or 1063, which no entry
     * uses, gives Unknown.
     */
    fun from(code: Int): StatusCode {
        return when (code) {
            StatusCode.OK.code -> StatusCode.OK
            StatusCode.Created.code -> StatusCode.Created
            StatusCode.BadRequest.code -> StatusCode.BadRequest
            StatusCode.Unauthorized.code -> StatusCode.Unauthorized
            StatusCode.Forbidden.code -> StatusCode.Forbidden
            StatusCode.NotFound.code -> StatusCode.NotFound
            StatusCode.MethodNotAllowed.code -> StatusCode.MethodNotAllowed
            StatusCode.RequestTimeOut.code -> StatusCode.RequestTimeOut
            StatusCode.UnsupportedMediaType.code -> StatusCode.UnsupportedMediaType
            StatusCode.TooManyRequests.code -> StatusCode.TooManyRequests
            StatusCode.SearchEngineBusy.code -> StatusCode.SearchEngineBusy
            StatusCode.InternalServerError.code -> StatusCode.InternalServerError
            StatusCode.NotImplemented.code -> StatusCode.NotImplemented
            StatusCode.BadGateway.code -> StatusCode.BadGateway
            StatusCode.ServiceUnavailable.code -> StatusCode.ServiceUnavailable
            StatusCode.GatewayTimeout.code -> StatusCode.GatewayTimeout
            StatusCode.HttpVersionNotSupported.code -> StatusCode.HttpVersionNotSupported
            StatusCode.NetworkAuthenticationRequired.code -> StatusCode.NetworkAuthenticationRequired
            StatusCode.MultipleActionAtTime.code -> StatusCode.MultipleActionAtTime
            StatusCode.BatchLimitExceeded.code -> StatusCode.BatchLimitExceeded
            StatusCode.LookUpTypeRequired.code -> StatusCode.LookUpTypeRequired
            StatusCode.InvalidControl.code -> StatusCode.InvalidControl
            StatusCode.InvalidOrdId.code -> StatusCode.InvalidOrdId
            else -> StatusCode.Unknown
        }
    }

    /**
     * isRetrial is true for exactly six entries: 408, 429, 500, 502, 503 and 504. Apart from those
     * and Unauthorized, every entry keeps the default empty message.
     */
    internal enum class StatusCode(val code: Int, val isRetrial: Boolean = false, val message: String = "") {
        OK(200),
        Created(201),
        BadRequest(400),
        Unauthorized(401, message = "Unauthorized Exception"),
        Forbidden(403),
        NotFound(404),
        MethodNotAllowed(405),
        RequestTimeOut(408, true, "Request Timeout Exception"),
        UnsupportedMediaType(415),
        TooManyRequests(429, true, "Too Many Request Exception"),
        SearchEngineBusy(461),
        InternalServerError(500, true, "Internal Server Exception"),
        NotImplemented(501),
        BadGateway(502, true, "Bad Gateway Exception"),
        ServiceUnavailable(503, true, "Service Unavailable Exception"),
        GatewayTimeout(504, true, "Gateway Timeout Exception"),
        HttpVersionNotSupported(505),
        NetworkAuthenticationRequired(511),
        MultipleActionAtTime(521),
        /**
         * The codes from here to InvalidOrdId lie outside the three-digit HTTP range, and from
         * matches them just like the HTTP ones.
         */
        BatchLimitExceeded(1060),
        LookUpTypeRequired(1061),
        InvalidControl(1062),
        InvalidOrdId(1064),
        /**
         * No branch of from names this entry, so it is returned only through the else fallback,
         * including for 0.
         */
        Unknown(0),
    }
}

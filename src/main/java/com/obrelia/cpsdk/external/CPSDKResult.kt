/*
 * Pairs a parsed response with an error; either, both or neither may be null.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKResponse

data class CPSDKResult(
        val result: CPSDKResponse?,
        val error: CPSDKError?
)

package com.obrelia.cpsdk.external

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Encapsulates an arbitrary reference token and information about that value.
 *
 * @property tokenType The type of the token
 * @property tokenProvider The provider of the token
 * @property tokenId The reference token
 */
@Parcelize
data class ReferenceToken(val tokenType: TokenType? = null,
                          val tokenProvider: String? = null,
                          val tokenId: String? = null) : Parcelable

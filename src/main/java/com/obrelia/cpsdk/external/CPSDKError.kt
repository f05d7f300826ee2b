/*
 * Parcelable pair of an error code and its message, passed to SDK callers.
 */
package com.obrelia.cpsdk.external

import android.os.Parcelable

import com.obrelia.cpsdk.CPSDKErrorCode

import kotlinx.parcelize.Parcelize

@Parcelize
data class CPSDKError(val code: CPSDKErrorCode, val message: String): Parcelable

/*
 * Exposes the Retrofit instance given at construction through the contract's read-only property.
 */
package com.garsatia.core.util.retrofit

import retrofit2.Retrofit

class RetrofitImpl(
        private var _retrofitObj : Retrofit
): RetrofitContract {
    override val retrofit: Retrofit
        get() = _retrofitObj
}

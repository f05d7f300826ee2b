/*
 * Gives access to one Retrofit instance for building HTTP service clients.
 */
package com.garsatia.core.util.retrofit

import retrofit2.Retrofit

interface RetrofitContract {
    val retrofit: Retrofit
}

/*
 * Binds, per worker scope, the two interceptors, an uncached OkHttpClient and a RetrofitContract
 * by reusing NetworkModule's companion builders. It then wraps the Retrofit in an EndpointClient
 * and supplies a coroutine context provider, the two types GarsatiaWorker injects. Each object
 * lives as long as the WorkerScope component instance that holds it.
 */
package com.garsatia.core.di.modules

import com.garsatia.core.di.scopes.WorkerScope
import com.garsatia.core.repository.remote.EndpointClient
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.coroutines.BaseCoroutineContext
import com.garsatia.core.util.coroutines.CoroutineContextProvider
import com.garsatia.core.util.networking_interceptors.HandShakeInterceptor
import com.garsatia.core.util.networking_interceptors.HeaderInterceptor
import com.garsatia.core.util.retrofit.RetrofitContract
import dagger.Module
import dagger.Provides
import javax.inject.Named
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The network stack of the retry workers: like NetworkModule, without an Application or cache.
 */
@Module
class WorkerModule {

    @Provides
    @WorkerScope
    @Named(StringUtils.HEADER_INTERCEPTOR)
    fun providesHeaderInterceptor(): Interceptor = HeaderInterceptor()

    @Provides
    @WorkerScope
    @Named(StringUtils.HANDSHAKE_INTERCEPTOR)
    fun providesHandshakeInterceptor(): Interceptor = HandShakeInterceptor()

    /**
     * This uses the same builder as the app client, so interceptor order matches, but no cache is
     * attached.
     */
    @Provides
    @WorkerScope
    fun providesKotlinOkHttpClient(
        @Named(StringUtils.HEADER_INTERCEPTOR) headerInterceptor: Interceptor,
        @Named(StringUtils.HANDSHAKE_INTERCEPTOR) handshakeInterceptor: Interceptor
    ): OkHttpClient = NetworkModule.buildClient(headerInterceptor, handshakeInterceptor)

    @Provides
    @WorkerScope
    fun providesKotlinRetrofit(okHttpClient: OkHttpClient, apiKey: String): RetrofitContract =
        NetworkModule.buildRetrofit(okHttpClient, apiKey)

    /**
     * EndpointClient receives the scoped Retrofit, so every endpoint call made in one worker scope
     * goes through the same client.
     */
    @Provides
    @WorkerScope
    fun provideEndpointClient(retrofitClient: RetrofitContract): EndpointService = EndpointClient(retrofitClient)

    @Provides
    @WorkerScope
    fun providesContextCoroutineProvider(): BaseCoroutineContext = CoroutineContextProvider()
}

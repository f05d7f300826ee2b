/*
 * Builds the app's HTTP stack as singletons: two named interceptors, a disk cache in the app cache
 * directory, an OkHttpClient combining them, and a RetrofitContract on top. The companion's
 * buildClient and buildRetrofit hold the shared assembly, so WorkerModule can build the same
 * client and Retrofit without a cache or Application. Both interceptors have type Interceptor, so
 * only their @Named qualifiers tell them apart.
 */
package com.garsatia.core.di.modules

import android.app.Application
import com.garsatia.core.repository.EnvironmentManager
import com.garsatia.core.util.StringUtils
import com.garsatia.core.util.encoderdecoder.EncoderDecoder
import com.garsatia.core.util.networking_interceptors.HandShakeInterceptor
import com.garsatia.core.util.networking_interceptors.HeaderInterceptor
import com.garsatia.core.util.retrofit.RetrofitContract
import com.garsatia.core.util.retrofit.RetrofitImpl
import dagger.Module
import dagger.Provides
import java.io.File
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    @Named(StringUtils.HEADER_INTERCEPTOR)
    fun providesHeaderInterceptor(): Interceptor = HeaderInterceptor()

    @Provides
    @Singleton
    @Named(StringUtils.HANDSHAKE_INTERCEPTOR)
    fun providesHandshakeInterceptor(): Interceptor = HandShakeInterceptor()

    @Provides
    @Singleton
    fun providesKotlinOkHttpCache(app: Application): Cache =
        Cache(File(app.cacheDir, "garsatia_http_cache"), CACHE_SIZE)

    /**
     * The client from buildClient is copied through newBuilder to add the cache. The worker client
     * and this one therefore share interceptor order, but only this one caches.
     */
    @Provides
    @Singleton
    fun providesKotlinOkHttpClient(
        app: Application,
        cache: Cache,
        @Named(StringUtils.HEADER_INTERCEPTOR) headerInterceptor: Interceptor,
        @Named(StringUtils.HANDSHAKE_INTERCEPTOR) handshakeInterceptor: Interceptor
    ): OkHttpClient = buildClient(headerInterceptor, handshakeInterceptor).newBuilder().cache(cache).build()

    @Provides
    @Singleton
    fun providesKotlinRetrofit(okHttpClient: OkHttpClient, apiKey: String): RetrofitContract =
        buildRetrofit(okHttpClient, apiKey)

    companion object {
        // 10 × 1024 × 1024 = 10,485,760 bytes, which is 10 MiB.
        private const val CACHE_SIZE = 10L * 1024 * 1024

        // The header interceptor is an application interceptor and runs once per call, even across
        // redirects or cache hits. The handshake interceptor is a network interceptor and runs
        // only for requests that actually reach the network.
        internal fun buildClient(headerInterceptor: Interceptor, handshakeInterceptor: Interceptor): OkHttpClient =
            OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addNetworkInterceptor(handshakeInterceptor)
                .build()

        /** The base URL follows the API key's environment (EnvironmentManager). */
        internal fun buildRetrofit(okHttpClient: OkHttpClient, apiKey: String): RetrofitContract =
            RetrofitImpl(
                Retrofit.Builder()
                    .baseUrl(EnvironmentManager.getApiUrl(apiKey))
                    .client(okHttpClient)
                    .addConverterFactory(EncoderDecoder.encoderFormatter.asConverterFactory("application/json".toMediaType()))
                    .build()
            )
    }
}

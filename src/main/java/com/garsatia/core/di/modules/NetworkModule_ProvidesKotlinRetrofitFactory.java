/*
 * Supplies the RetrofitContract by reading an OkHttpClient and an API key String from providers
 * and passing both to NetworkModule.providesKotlinRetrofit. The key is bound as a plain,
 * unqualified String, so the component's single String binding is the one used.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.retrofit.RetrofitContract;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvidesKotlinRetrofitFactory implements Factory<RetrofitContract> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  // This provider is read on each get(), so every Retrofit built here takes whatever key the
  // String binding gives at that moment.
  private final Provider<String> apiKeyProvider;

  public NetworkModule_ProvidesKotlinRetrofitFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<String> apiKeyProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public RetrofitContract get() {
    return providesKotlinRetrofit(module, okHttpClientProvider.get(), apiKeyProvider.get());
  }

  public static NetworkModule_ProvidesKotlinRetrofitFactory create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<String> apiKeyProvider) {
    return new NetworkModule_ProvidesKotlinRetrofitFactory(module, okHttpClientProvider, apiKeyProvider);
  }

  public static RetrofitContract providesKotlinRetrofit(NetworkModule instance, OkHttpClient okHttpClient, String apiKey) {
    return Preconditions.checkNotNullFromProvides(instance.providesKotlinRetrofit(okHttpClient, apiKey));
  }
}

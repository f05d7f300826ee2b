/*
 * Supplies the worker RetrofitContract by reading the OkHttpClient and an API key String from
 * providers and passing both to WorkerModule.providesKotlinRetrofit, which defers to
 * NetworkModule.buildRetrofit. The key is an unqualified String binding, so the worker graph needs
 * exactly one String binding for this to resolve.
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
public final class WorkerModule_ProvidesKotlinRetrofitFactory implements Factory<RetrofitContract> {
  private final WorkerModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<String> apiKeyProvider;

  public WorkerModule_ProvidesKotlinRetrofitFactory(WorkerModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<String> apiKeyProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public RetrofitContract get() {
    // Both providers are read on each get(), with the client fetched first.
    return providesKotlinRetrofit(module, okHttpClientProvider.get(), apiKeyProvider.get());
  }

  public static WorkerModule_ProvidesKotlinRetrofitFactory create(WorkerModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<String> apiKeyProvider) {
    return new WorkerModule_ProvidesKotlinRetrofitFactory(module, okHttpClientProvider, apiKeyProvider);
  }

  public static RetrofitContract providesKotlinRetrofit(WorkerModule instance, OkHttpClient okHttpClient, String apiKey) {
    return Preconditions.checkNotNullFromProvides(instance.providesKotlinRetrofit(okHttpClient, apiKey));
  }
}

/*
 * Builds a small object graph for GarsatiaWorker from an API key alone. Two interceptors feed an
 * OkHttpClient, which together with the key feeds Retrofit and then the endpoint service, and a
 * coroutine context is provided alongside. Every provider is cached per component. Since this
 * graph takes no Application and has no cache provider, it shares no objects with the core
 * component's HTTP stack.
 */
package com.garsatia.core.di.components;

import com.garsatia.core.di.modules.WorkerModule;
import com.garsatia.core.di.modules.WorkerModule_ProvideEndpointClientFactory;
import com.garsatia.core.di.modules.WorkerModule_ProvidesContextCoroutineProviderFactory;
import com.garsatia.core.di.modules.WorkerModule_ProvidesHandshakeInterceptorFactory;
import com.garsatia.core.di.modules.WorkerModule_ProvidesHeaderInterceptorFactory;
import com.garsatia.core.di.modules.WorkerModule_ProvidesKotlinOkHttpClientFactory;
import com.garsatia.core.di.modules.WorkerModule_ProvidesKotlinRetrofitFactory;
import com.garsatia.core.repository.GarsatiaWorker;
import com.garsatia.core.repository.GarsatiaWorker_MembersInjector;
import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.coroutines.BaseCoroutineContext;
import com.garsatia.core.util.retrofit.RetrofitContract;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerWorkerComponent {
  private DaggerWorkerComponent() {
  }

  // Each create on the returned Factory builds an independent component with its own WorkerModule
  // and its own cached client.
  public static WorkerComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements WorkerComponent.Factory {
    @Override
    public WorkerComponent create(String apiKeyParam) {
      // A null key throws NullPointerException here, before any provider is wired.
      Preconditions.checkNotNull(apiKeyParam);
      return new WorkerComponentImpl(new WorkerModule(), apiKeyParam);
    }
  }

  private static final class WorkerComponentImpl implements WorkerComponent {
    private final WorkerComponentImpl workerComponentImpl = this;

    private Provider<String> apiKeyProvider;

    private Provider<BaseCoroutineContext> providesContextCoroutineProvider;

    private Provider<Interceptor> providesHeaderInterceptorProvider;

    private Provider<Interceptor> providesHandshakeInterceptorProvider;

    private Provider<OkHttpClient> providesKotlinOkHttpClientProvider;

    private Provider<RetrofitContract> providesKotlinRetrofitProvider;

    private Provider<EndpointService> provideEndpointClientProvider;

    private WorkerComponentImpl(WorkerModule workerModuleParam, String apiKeyParam) {
      initialize(workerModuleParam, apiKeyParam);
    }

    /**
     * Every provider is assigned before it is passed on. The key is wrapped just before Retrofit,
     * its first user, and the coroutine provider, which depends on nothing here, comes last.
     */
    private void initialize(final WorkerModule workerModuleParam, final String apiKeyParam) {
      this.providesHeaderInterceptorProvider = DoubleCheck.provider(WorkerModule_ProvidesHeaderInterceptorFactory.create(workerModuleParam));
      this.providesHandshakeInterceptorProvider = DoubleCheck.provider(WorkerModule_ProvidesHandshakeInterceptorFactory.create(workerModuleParam));
      // Unlike the core component's client, this one is built from the two interceptors only, with
      // no Application or Cache.
      this.providesKotlinOkHttpClientProvider = DoubleCheck.provider(WorkerModule_ProvidesKotlinOkHttpClientFactory.create(workerModuleParam, providesHeaderInterceptorProvider, providesHandshakeInterceptorProvider));
      this.apiKeyProvider = InstanceFactory.create(apiKeyParam);
      this.providesKotlinRetrofitProvider = DoubleCheck.provider(WorkerModule_ProvidesKotlinRetrofitFactory.create(workerModuleParam, providesKotlinOkHttpClientProvider, apiKeyProvider));
      this.provideEndpointClientProvider = DoubleCheck.provider(WorkerModule_ProvideEndpointClientFactory.create(workerModuleParam, providesKotlinRetrofitProvider));
      this.providesContextCoroutineProvider = DoubleCheck.provider(WorkerModule_ProvidesContextCoroutineProviderFactory.create(workerModuleParam));
    }

    @Override
    public void inject(GarsatiaWorker garsatiaWorker) {
      injectGarsatiaWorker(garsatiaWorker);
    }

    /**
     * The first injection creates the whole HTTP chain down to the endpoint service; later
     * injections on the same component reuse those objects.
     */
    private GarsatiaWorker injectGarsatiaWorker(GarsatiaWorker instance) {
      GarsatiaWorker_MembersInjector.injectEndpointClient(instance, provideEndpointClientProvider.get());
      GarsatiaWorker_MembersInjector.injectCoroutineContextProvider(instance, providesContextCoroutineProvider.get());
      return instance;
    }
  }
}

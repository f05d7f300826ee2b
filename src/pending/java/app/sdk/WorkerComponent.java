/*
 * Dagger-style component that supplies a GarsatiaWorker with an AccountService and a
 * DispatcherProvider, built from a WorkerModule and an API key. The constructor registers memoized
 * providers in dependency order. initialize then reads two of them into the worker through
 * WorkerMembersInjector.
 */
package app.sdk;

import database.WorkerAccountServiceFactory;
import database.WorkerApiServiceFactory;
import database.WorkerConverterFactory;
import database.WorkerDispatcherProviderFactory;
import database.WorkerHttpClientFactory;
import database.WorkerModule;
import database.WorkerServiceBuilderFactory;

import com.garsatia.core.repository.GarsatiaWorker;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import errors.WorkerMembersInjector;

import api.AccountService;
import concurrency.DispatcherProvider;

public abstract class WorkerComponent {

  public static WorkerInitializer.WorkerInitializerFactory newFactory() {
    return new WorkerComponentFactoryImpl();
  }

  private static final class WorkerComponentFactoryImpl implements WorkerInitializer.WorkerInitializerFactory {
    @Override
    public WorkerInitializer create(String str) {
      // A null key throws NullPointerException before any provider is created.
      Preconditions.checkNotNull(str);
      return new WorkerComponentImpl(new WorkerModule(), str);
    }
  }

  private static final class WorkerComponentImpl implements WorkerInitializer {
    Provider httpClientProvider;
    Provider converterProvider;
    Provider serviceBuilderProvider;
    Provider apiKeyProvider;
    Provider dispatcherProvider;
    Provider accountServiceProvider;
    Provider apiServiceProvider;

    private final WorkerComponentImpl self = this;

    WorkerComponentImpl(WorkerModule workerModule, String str) {
      // All wiring happens here, so the component is ready for initialize once it is constructed.
      initializeProviders(workerModule, str);
    }

    @Override
    public void initialize(GarsatiaWorker worker) {
      injectWorkerMembers(worker);
    }

    private void initializeProviders(WorkerModule workerModule, String str) {
      // The HTTP client and converter are registered before the service builder, which takes both
      // as inputs.
      this.httpClientProvider = DoubleCheck.provider(WorkerHttpClientFactory.create(workerModule));
      this.converterProvider = DoubleCheck.provider(WorkerConverterFactory.create(workerModule));
      this.serviceBuilderProvider = DoubleCheck.provider(WorkerServiceBuilderFactory.create(workerModule, this.httpClientProvider, this.converterProvider));
      this.apiKeyProvider = InstanceFactory.create(str);
      // apiKeyProvider must be assigned on the line before, since the API service factory receives
      // it here. The account service then wraps this API service.
      this.apiServiceProvider = DoubleCheck.provider(WorkerApiServiceFactory.create(workerModule, this.serviceBuilderProvider, this.apiKeyProvider));
      this.accountServiceProvider = DoubleCheck.provider(WorkerAccountServiceFactory.create(workerModule, this.apiServiceProvider));
      // The dispatcher has no inputs, so its place in the order does not matter.
      this.dispatcherProvider = DoubleCheck.provider(WorkerDispatcherProviderFactory.create(workerModule));
    }

    private GarsatiaWorker injectWorkerMembers(GarsatiaWorker worker) {
      // Both objects are memoized, so every worker initialized by this component gets the same
      // account service and dispatcher.
      WorkerMembersInjector.injectAccountService(worker, (AccountService) this.accountServiceProvider.get());
      WorkerMembersInjector.injectDispatcherProvider(worker, (DispatcherProvider) this.dispatcherProvider.get());
      return worker;
    }
  }
}

/*
 * Dagger factory for the application CoroutineScope. On every call, get() pulls a dispatcher from
 * the injected provider and returns what DispatchersModule.applicationScope makes of it. The
 * static create() and applicationScope() let a component use the factory or call the module
 * directly.
 */
package tv.weltavia.app.core.common;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Supplies the application CoroutineScope from DispatchersModule.applicationScope, built on the
 * Default dispatcher.
 */
public final class DispatchersModule_ApplicationScopeFactory implements Factory<CoroutineScope> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public DispatchersModule_ApplicationScopeFactory(Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // Nothing is cached here; any reuse of the scope is up to the component that holds this
    // factory.
    return applicationScope(dispatcherProvider.get());
  }

  public static DispatchersModule_ApplicationScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new DispatchersModule_ApplicationScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope applicationScope(CoroutineDispatcher dispatcher) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null scope.
    return Preconditions.checkNotNullFromProvides(DispatchersModule.INSTANCE.applicationScope(dispatcher));
  }
}

/*
 * Builds SessionManager for Dagger from a SessionStore provider and an AuthApi provider. get()
 * resolves the store immediately but wraps the AuthApi provider in DoubleCheck.lazy. The API is
 * therefore obtained only when the manager first calls get() on its Lazy, and that Lazy then
 * reuses it.
 */
package tv.weltavia.app.core.data.session;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.AuthApi;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<SessionStore> storeProvider;

  private final Provider<AuthApi> authApiProvider;

  public SessionManager_Factory(Provider<SessionStore> storeProvider,
      Provider<AuthApi> authApiProvider) {
    this.storeProvider = storeProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public SessionManager get() {
    // Each call makes a new Lazy around the same provider, so the Lazy's caching applies only
    // within the one SessionManager built here.
    return newInstance(storeProvider.get(), DoubleCheck.lazy(authApiProvider));
  }

  public static SessionManager_Factory create(Provider<SessionStore> storeProvider,
      Provider<AuthApi> authApiProvider) {
    return new SessionManager_Factory(storeProvider, authApiProvider);
  }

  public static SessionManager newInstance(SessionStore store, Lazy<AuthApi> authApiLazy) {
    return new SessionManager(store, authApiLazy);
  }
}

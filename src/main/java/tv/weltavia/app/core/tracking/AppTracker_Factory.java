/*
 * Supplies AppTracker instances from providers for each of its eight constructor dependencies.
 * create only stores the providers, so nothing is resolved until get runs. get then pulls one
 * value from each provider and hands them to newInstance in constructor order. newInstance can
 * also be called directly when the values are already resolved.
 */
package tv.weltavia.app.core.tracking;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.data.session.SessionStore;
import tv.weltavia.app.core.network.host.HostSelector;

// Factory mirrors the Hilt-generated provider for AppTracker.
public final class AppTracker_Factory implements Factory<AppTracker> {
  /**
   * Kept unresolved; providers are only called inside get, so building this factory never triggers
   * construction of any dependency.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<HostSelector> hostSelectorProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public AppTracker_Factory(Provider<Context> contextProvider, Provider<SiteConfig> siteProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<AuthRepository> authProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<HostSelector> hostSelectorProvider,
      Provider<OkHttpClient> clientProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.authProvider = authProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.hostSelectorProvider = hostSelectorProvider;
    this.clientProvider = clientProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppTracker get() {
    // Every call resolves all eight providers anew and builds a new AppTracker. The argument order
    // must match newInstance's parameters, which follow the AppTracker constructor.
    return newInstance(contextProvider.get(), siteProvider.get(), siteConfigProvider.get(), authProvider.get(), sessionStoreProvider.get(), hostSelectorProvider.get(), clientProvider.get(), scopeProvider.get());
  }

  public static AppTracker_Factory create(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<SiteConfigRepository> siteConfigProvider,
      Provider<AuthRepository> authProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<HostSelector> hostSelectorProvider, Provider<OkHttpClient> clientProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppTracker_Factory(contextProvider, siteProvider, siteConfigProvider, authProvider, sessionStoreProvider, hostSelectorProvider, clientProvider, scopeProvider);
  }

  /**
   * Skips the providers and calls the constructor with already-resolved values, so no provider
   * lookup happens on this path.
   */
  public static AppTracker newInstance(Context context, SiteConfig site,
      SiteConfigRepository siteConfigRepository, AuthRepository auth, SessionStore sessionStore,
      HostSelector hostSelector, OkHttpClient client, CoroutineScope scope) {
    return new AppTracker(context, site, siteConfigRepository, auth, sessionStore, hostSelector, client, scope);
  }
}

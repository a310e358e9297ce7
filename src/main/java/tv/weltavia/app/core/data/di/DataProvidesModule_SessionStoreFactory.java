/*
 * Supplies SessionStore for Dagger from a Preferences DataStore, the SiteConfig and a
 * CoroutineScope, and calls DataProvidesModule.sessionStore with them. The DataStore argument has
 * the same type that DataProvidesModule_SessionDataStoreFactory provides, so resolving a
 * SessionStore first resolves the store it wraps.
 */
package tv.weltavia.app.core.data.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.session.SessionStore;

public final class DataProvidesModule_SessionStoreFactory implements Factory<SessionStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public DataProvidesModule_SessionStoreFactory(
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<SiteConfig> siteProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.siteProvider = siteProvider;
    this.scopeProvider = scopeProvider;
  }

  /**
   * Providers are read in argument order: store, then site, then scope. The scope is passed
   * straight through to the module method.
   */
  @Override
  public SessionStore get() {
    return sessionStore(dataStoreProvider.get(), siteProvider.get(), scopeProvider.get());
  }

  public static DataProvidesModule_SessionStoreFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<SiteConfig> siteProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new DataProvidesModule_SessionStoreFactory(dataStoreProvider, siteProvider, scopeProvider);
  }

  /**
   * Null check on the module result, so a module that returns no store fails here with
   * NullPointerException.
   */
  public static SessionStore sessionStore(DataStore<Preferences> store, SiteConfig site,
      CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(DataProvidesModule.INSTANCE.sessionStore(store, site, scope));
  }
}

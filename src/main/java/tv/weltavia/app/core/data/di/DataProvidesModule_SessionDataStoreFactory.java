/*
 * Supplies the session DataStore of Preferences for Dagger by fetching a Context and the
 * SiteConfig from providers and handing them to DataProvidesModule.sessionDataStore. The module
 * result passes through a null check, so a null store fails at injection time rather than at first
 * use.
 */
package tv.weltavia.app.core.data.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;

public final class DataProvidesModule_SessionDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  public DataProvidesModule_SessionDataStoreFactory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
  }

  /**
   * Each call resolves both providers and calls the module method again; any reuse of a single
   * store comes from how this binding is scoped.
   */
  @Override
  public DataStore<Preferences> get() {
    return sessionDataStore(contextProvider.get(), siteProvider.get());
  }

  public static DataProvidesModule_SessionDataStoreFactory create(
      Provider<Context> contextProvider, Provider<SiteConfig> siteProvider) {
    return new DataProvidesModule_SessionDataStoreFactory(contextProvider, siteProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returned null.
   */
  public static DataStore<Preferences> sessionDataStore(Context context,
      SiteConfig site) {
    return Preconditions.checkNotNullFromProvides(DataProvidesModule.INSTANCE.sessionDataStore(context, site));
  }
}

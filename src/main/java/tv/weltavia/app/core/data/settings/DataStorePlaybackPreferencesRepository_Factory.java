/*
 * Builds DataStorePlaybackPreferencesRepository objects for Dagger by pulling a Context, a
 * SiteConfig and a CoroutineScope from three injected providers and passing them to the
 * repository's constructor. get() resolves the providers again on every call and returns a new
 * repository each time, so any single shared instance has to come from the component that wraps
 * this factory.
 */
package tv.weltavia.app.core.data.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.common.SiteConfig;

public final class DataStorePlaybackPreferencesRepository_Factory implements Factory<DataStorePlaybackPreferencesRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public DataStorePlaybackPreferencesRepository_Factory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DataStorePlaybackPreferencesRepository get() {
    // Java evaluates these provider lookups left to right, so the context is resolved before the
    // site config and the scope, and a throwing provider stops the later ones from running.
    return newInstance(contextProvider.get(), siteProvider.get(), scopeProvider.get());
  }

  public static DataStorePlaybackPreferencesRepository_Factory create(
      Provider<Context> contextProvider, Provider<SiteConfig> siteProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new DataStorePlaybackPreferencesRepository_Factory(contextProvider, siteProvider, scopeProvider);
  }

  /**
   * The arguments are passed unchanged to the constructor, in this order.
   */
  public static DataStorePlaybackPreferencesRepository newInstance(Context context,
      SiteConfig site, CoroutineScope scope) {
    return new DataStorePlaybackPreferencesRepository(context, site, scope);
  }
}

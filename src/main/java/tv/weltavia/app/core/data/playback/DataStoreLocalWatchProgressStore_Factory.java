/*
 * Produces DataStoreLocalWatchProgressStore instances for Dagger from a Context, a SiteConfig and
 * a kotlinx Json instance. get() asks each of the three providers for a value on every call and
 * hands them to newInstance, which runs the constructor. create() is a static shorthand for the
 * constructor and keeps the same three providers.
 */
package tv.weltavia.app.core.data.playback;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import tv.weltavia.app.core.common.SiteConfig;

public final class DataStoreLocalWatchProgressStore_Factory implements Factory<DataStoreLocalWatchProgressStore> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<Json> jsonProvider;

  public DataStoreLocalWatchProgressStore_Factory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DataStoreLocalWatchProgressStore get() {
    // The values are passed in the constructor's parameter order: context, site, then json. Each
    // call builds a new store.
    return newInstance(contextProvider.get(), siteProvider.get(), jsonProvider.get());
  }

  public static DataStoreLocalWatchProgressStore_Factory create(
      Provider<Context> contextProvider, Provider<SiteConfig> siteProvider,
      Provider<Json> jsonProvider) {
    return new DataStoreLocalWatchProgressStore_Factory(contextProvider, siteProvider, jsonProvider);
  }

  public static DataStoreLocalWatchProgressStore newInstance(Context context, SiteConfig site,
      Json json) {
    return new DataStoreLocalWatchProgressStore(context, site, json);
  }
}

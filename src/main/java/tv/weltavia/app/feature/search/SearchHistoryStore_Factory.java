/*
 * Builds SearchHistoryStore objects for Dagger from a Context and a SiteConfig, which are held as
 * providers and resolved only when get runs.
 */
package tv.weltavia.app.feature.search;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;

public final class SearchHistoryStore_Factory implements Factory<SearchHistoryStore> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  /**
   * Only stores the providers; nothing is resolved yet, so building the factory has no side
   * effects on the context or site.
   */
  public SearchHistoryStore_Factory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
  }

  @Override
  public SearchHistoryStore get() {
    // Each call resolves both providers and constructs a new store, so two calls give two store
    // objects even if the providers return shared inputs.
    return newInstance(contextProvider.get(), siteProvider.get());
  }

  public static SearchHistoryStore_Factory create(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    return new SearchHistoryStore_Factory(contextProvider, siteProvider);
  }

  /**
   * Lets callers build a store from values already in hand, skipping the providers.
   */
  public static SearchHistoryStore newInstance(Context context, SiteConfig site) {
    return new SearchHistoryStore(context, site);
  }
}

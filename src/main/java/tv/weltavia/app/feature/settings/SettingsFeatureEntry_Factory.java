/*
 * Builds SettingsFeatureEntry objects for Dagger from a SiteConfig and a HostSelector. Both are
 * kept as providers, and get resolves them only when an entry is requested.
 */
package tv.weltavia.app.feature.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.network.host.HostSelector;

public final class SettingsFeatureEntry_Factory implements Factory<SettingsFeatureEntry> {
  private final Provider<SiteConfig> siteProvider;

  private final Provider<HostSelector> hostsProvider;

  /**
   * Keeps the providers without calling them, so no site or host selector is touched until get
   * runs.
   */
  public SettingsFeatureEntry_Factory(Provider<SiteConfig> siteProvider,
      Provider<HostSelector> hostsProvider) {
    this.siteProvider = siteProvider;
    this.hostsProvider = hostsProvider;
  }

  @Override
  public SettingsFeatureEntry get() {
    // Resolves the site first and then the host selector, matching the constructor's parameter
    // order; each call returns a new entry.
    return newInstance(siteProvider.get(), hostsProvider.get());
  }

  public static SettingsFeatureEntry_Factory create(Provider<SiteConfig> siteProvider,
      Provider<HostSelector> hostsProvider) {
    return new SettingsFeatureEntry_Factory(siteProvider, hostsProvider);
  }

  /**
   * Builds an entry directly from values the caller already holds.
   */
  public static SettingsFeatureEntry newInstance(SiteConfig site, HostSelector hosts) {
    return new SettingsFeatureEntry(site, hosts);
  }
}

/*
 * Exposes AppModule's siteConfig binding through one shared, lazily created factory instance; each
 * get reads AppModule.INSTANCE.siteConfig() again.
 */
package tv.weltavia.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.weltavia.app.core.common.SiteConfig;

// Provides the SiteConfig from AppModule, rejecting a null result.
public final class AppModule_SiteConfigFactory implements Factory<SiteConfig> {
  @Override
  public SiteConfig get() {
    return siteConfig();
  }

  public static AppModule_SiteConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SiteConfig siteConfig() {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // null SiteConfig is never returned.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.siteConfig());
  }

  private static final class InstanceHolder {
    private static final AppModule_SiteConfigFactory INSTANCE = new AppModule_SiteConfigFactory();
  }
}

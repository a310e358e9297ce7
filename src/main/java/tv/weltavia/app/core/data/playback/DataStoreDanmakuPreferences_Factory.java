/*
 * Builds DataStoreDanmakuPreferences for Dagger from two providers, a Context and a SiteConfig.
 * The factory only stores the providers. get() resolves both of them on every call and passes them
 * to newInstance, which calls the constructor directly.
 */
package tv.weltavia.app.core.data.playback;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;

public final class DataStoreDanmakuPreferences_Factory implements Factory<DataStoreDanmakuPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  public DataStoreDanmakuPreferences_Factory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
  }

  @Override
  public DataStoreDanmakuPreferences get() {
    // The arguments follow the constructor's order, context before site. Nothing is cached here,
    // so two calls yield two separate preference objects.
    return newInstance(contextProvider.get(), siteProvider.get());
  }

  public static DataStoreDanmakuPreferences_Factory create(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    return new DataStoreDanmakuPreferences_Factory(contextProvider, siteProvider);
  }

  public static DataStoreDanmakuPreferences newInstance(Context context, SiteConfig site) {
    return new DataStoreDanmakuPreferences(context, site);
  }
}

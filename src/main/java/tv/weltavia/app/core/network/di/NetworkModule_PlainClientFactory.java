/*
 * Provides the OkHttpClient returned by NetworkModule.plainClient, whose only input is the
 * SiteConfig from the stored provider. The module is asked for a new client on every get().
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;

public final class NetworkModule_PlainClientFactory implements Factory<OkHttpClient> {
  private final Provider<SiteConfig> siteProvider;

  public NetworkModule_PlainClientFactory(Provider<SiteConfig> siteProvider) {
    this.siteProvider = siteProvider;
  }

  @Override
  public OkHttpClient get() {
    return plainClient(siteProvider.get());
  }

  public static NetworkModule_PlainClientFactory create(Provider<SiteConfig> siteProvider) {
    return new NetworkModule_PlainClientFactory(siteProvider);
  }

  public static okhttp3.OkHttpClient plainClient(SiteConfig site) {
    // checkNotNullFromProvides turns a null client into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.plainClient(site));
  }
}

/*
 * Supplies the HostSelector that NetworkModule.hostSelector builds from a Context, SiteConfig,
 * OkHttpClient and Json, plus an AuthSessionBridge passed as a dagger Lazy and not as an instance.
 * get() resolves the first four providers right away but only wraps the session provider, so this
 * factory does not request the bridge itself. When and whether the bridge is resolved depends on
 * the module method and the selector.
 */
package tv.weltavia.app.core.network.di;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.network.AuthSessionBridge;
import tv.weltavia.app.core.network.host.HostSelector;

public final class NetworkModule_HostSelectorFactory implements Factory<HostSelector> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<OkHttpClient> plainProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<AuthSessionBridge> sessionProvider;

  public NetworkModule_HostSelectorFactory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<OkHttpClient> plainProvider,
      Provider<Json> jsonProvider, Provider<AuthSessionBridge> sessionProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
    this.plainProvider = plainProvider;
    this.jsonProvider = jsonProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public HostSelector get() {
    // DoubleCheck.lazy wraps sessionProvider so that the bridge is requested only on the first
    // get() of the Lazy, and later calls return that same instance. Each call here creates a new
    // Lazy, so two selectors built by this factory keep separate caches.
    return hostSelector(contextProvider.get(), siteProvider.get(), plainProvider.get(), jsonProvider.get(), DoubleCheck.lazy(sessionProvider));
  }

  public static NetworkModule_HostSelectorFactory create(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<OkHttpClient> plainProvider,
      Provider<Json> jsonProvider, Provider<AuthSessionBridge> sessionProvider) {
    return new NetworkModule_HostSelectorFactory(contextProvider, siteProvider, plainProvider, jsonProvider, sessionProvider);
  }

  public static HostSelector hostSelector(Context context, SiteConfig site, OkHttpClient plain,
      Json json, Lazy<AuthSessionBridge> session) {
    // A null selector from the module method becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.hostSelector(context, site, plain, json, session));
  }
}

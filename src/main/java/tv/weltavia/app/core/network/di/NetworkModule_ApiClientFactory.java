/*
 * Provides the OkHttpClient built by NetworkModule.apiClient, which receives a second OkHttpClient
 * from plainProvider together with the SiteConfig, AuthSessionBridge, HostSelector and Json from
 * the other providers. The five providers are stored at construction and resolved only when get()
 * runs. Every get() call asks the module for a new client unless the component caches the result.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.network.AuthSessionBridge;
import tv.weltavia.app.core.network.host.HostSelector;

public final class NetworkModule_ApiClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> plainProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<AuthSessionBridge> sessionProvider;

  private final Provider<HostSelector> selectorProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ApiClientFactory(Provider<OkHttpClient> plainProvider,
      Provider<SiteConfig> siteProvider, Provider<AuthSessionBridge> sessionProvider,
      Provider<HostSelector> selectorProvider, Provider<Json> jsonProvider) {
    this.plainProvider = plainProvider;
    this.siteProvider = siteProvider;
    this.sessionProvider = sessionProvider;
    this.selectorProvider = selectorProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OkHttpClient get() {
    // plainProvider also yields an OkHttpClient, so this binding needs a separate OkHttpClient
    // binding to supply that input.
    return apiClient(plainProvider.get(), siteProvider.get(), sessionProvider.get(), selectorProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ApiClientFactory create(Provider<OkHttpClient> plainProvider,
      Provider<SiteConfig> siteProvider, Provider<AuthSessionBridge> sessionProvider,
      Provider<HostSelector> selectorProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ApiClientFactory(plainProvider, siteProvider, sessionProvider, selectorProvider, jsonProvider);
  }

  public static okhttp3.OkHttpClient apiClient(OkHttpClient plain, SiteConfig site,
      AuthSessionBridge session, HostSelector selector, Json json) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null client from here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.apiClient(plain, site, session, selector, json));
  }
}

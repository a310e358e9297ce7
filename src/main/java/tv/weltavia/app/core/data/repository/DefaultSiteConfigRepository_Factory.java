/*
 * Builds DefaultSiteConfigRepository for Dagger from four providers: an Android Context, a
 * SystemApi, a HostSelector and a kotlinx Json instance. The factory only stores the providers.
 * get() resolves all four at call time and hands them to newInstance, which calls the repository
 * constructor directly.
 */
package tv.weltavia.app.core.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import tv.weltavia.app.core.network.api.SystemApi;
import tv.weltavia.app.core.network.host.HostSelector;

public final class DefaultSiteConfigRepository_Factory implements Factory<DefaultSiteConfigRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SystemApi> apiProvider;

  private final Provider<HostSelector> hostSelectorProvider;

  private final Provider<Json> jsonProvider;

  public DefaultSiteConfigRepository_Factory(Provider<Context> contextProvider,
      Provider<SystemApi> apiProvider, Provider<HostSelector> hostSelectorProvider,
      Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.hostSelectorProvider = hostSelectorProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DefaultSiteConfigRepository get() {
    // The four values are fetched left to right in constructor order: context, api, hostSelector,
    // json. Each call constructs a new repository, so two calls give two objects even if the
    // providers return the same dependencies.
    return newInstance(contextProvider.get(), apiProvider.get(), hostSelectorProvider.get(), jsonProvider.get());
  }

  public static DefaultSiteConfigRepository_Factory create(Provider<Context> contextProvider,
      Provider<SystemApi> apiProvider, Provider<HostSelector> hostSelectorProvider,
      Provider<Json> jsonProvider) {
    return new DefaultSiteConfigRepository_Factory(contextProvider, apiProvider, hostSelectorProvider, jsonProvider);
  }

  public static DefaultSiteConfigRepository newInstance(Context context, SystemApi api,
      HostSelector hostSelector, Json json) {
    return new DefaultSiteConfigRepository(context, api, hostSelector, json);
  }
}

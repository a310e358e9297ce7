/*
 * Supplies DefaultSearchRepository to Dagger using one SearchApi provider. On each get() the
 * provider is queried and its API is passed to newInstance, which constructs the repository.
 * Nothing is cached, so every call produces a new repository instance.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.SearchApi;

public final class DefaultSearchRepository_Factory implements Factory<DefaultSearchRepository> {
  private final Provider<SearchApi> apiProvider;

  public DefaultSearchRepository_Factory(Provider<SearchApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultSearchRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultSearchRepository_Factory create(Provider<SearchApi> apiProvider) {
    return new DefaultSearchRepository_Factory(apiProvider);
  }

  public static DefaultSearchRepository newInstance(SearchApi api) {
    return new DefaultSearchRepository(api);
  }
}

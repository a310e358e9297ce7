/*
 * Supplies DefaultCollectionRepository to Dagger by holding a CollectionApi provider. get()
 * fetches the API from that provider each time and passes it through newInstance to the
 * constructor, so every call returns a separate repository object. create() just wraps a provider
 * in a new factory.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.CollectionApi;

public final class DefaultCollectionRepository_Factory implements Factory<DefaultCollectionRepository> {
  private final Provider<CollectionApi> apiProvider;

  public DefaultCollectionRepository_Factory(Provider<CollectionApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultCollectionRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultCollectionRepository_Factory create(Provider<CollectionApi> apiProvider) {
    return new DefaultCollectionRepository_Factory(apiProvider);
  }

  public static DefaultCollectionRepository newInstance(CollectionApi api) {
    return new DefaultCollectionRepository(api);
  }
}

/*
 * Builds CollectionsViewModel from a CollectionRepository provider. create() wraps the provider,
 * and get() takes a repository from it and passes it on to newInstance. Callers that already hold
 * a repository can call newInstance directly.
 */
package tv.weltavia.app.feature.collection;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.CollectionRepository;

public final class CollectionsViewModel_Factory implements Factory<CollectionsViewModel> {
  private final Provider<CollectionRepository> repoProvider;

  public CollectionsViewModel_Factory(Provider<CollectionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CollectionsViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static CollectionsViewModel_Factory create(Provider<CollectionRepository> repoProvider) {
    return new CollectionsViewModel_Factory(repoProvider);
  }

  public static CollectionsViewModel newInstance(CollectionRepository repo) {
    return new CollectionsViewModel(repo);
  }
}

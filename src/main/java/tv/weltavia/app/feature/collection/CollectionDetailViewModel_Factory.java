/*
 * Builds CollectionDetailViewModel instances for Dagger. The factory holds a CollectionRepository
 * provider, and each get() call builds a new view model from a repository obtained at that moment.
 */
package tv.weltavia.app.feature.collection;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.CollectionRepository;

public final class CollectionDetailViewModel_Factory implements Factory<CollectionDetailViewModel> {
  private final Provider<CollectionRepository> repoProvider;

  public CollectionDetailViewModel_Factory(Provider<CollectionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CollectionDetailViewModel get() {
    // The repository is requested only at call time, so a new view model gets whatever the
    // provider returns then, not a value captured when the factory was built.
    return newInstance(repoProvider.get());
  }

  public static CollectionDetailViewModel_Factory create(
      Provider<CollectionRepository> repoProvider) {
    return new CollectionDetailViewModel_Factory(repoProvider);
  }

  public static CollectionDetailViewModel newInstance(CollectionRepository repo) {
    return new CollectionDetailViewModel(repo);
  }
}

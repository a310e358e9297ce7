/*
 * Creates BlockListViewModel instances from a MovieRepository, a SearchRepository and a
 * TaxonomyRepository. Providers are stored at construction and only read in get(), which fetches
 * each of the three once per call in that order and passes them to newInstance, so every get()
 * yields a new view model.
 */
package tv.weltavia.app.feature.library;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SearchRepository;
import tv.weltavia.app.core.data.repository.TaxonomyRepository;

public final class BlockListViewModel_Factory implements Factory<BlockListViewModel> {
  private final Provider<MovieRepository> moviesProvider;

  private final Provider<SearchRepository> searchProvider;

  private final Provider<TaxonomyRepository> taxonomyProvider;

  public BlockListViewModel_Factory(Provider<MovieRepository> moviesProvider,
      Provider<SearchRepository> searchProvider, Provider<TaxonomyRepository> taxonomyProvider) {
    this.moviesProvider = moviesProvider;
    this.searchProvider = searchProvider;
    this.taxonomyProvider = taxonomyProvider;
  }

  @Override
  public BlockListViewModel get() {
    return newInstance(moviesProvider.get(), searchProvider.get(), taxonomyProvider.get());
  }

  /**
   * create is equivalent to calling the constructor and performs no dependency lookups.
   */
  public static BlockListViewModel_Factory create(Provider<MovieRepository> moviesProvider,
      Provider<SearchRepository> searchProvider, Provider<TaxonomyRepository> taxonomyProvider) {
    return new BlockListViewModel_Factory(moviesProvider, searchProvider, taxonomyProvider);
  }

  /**
   * Builds the view model straight from supplied repositories, skipping the providers.
   */
  public static BlockListViewModel newInstance(MovieRepository movies, SearchRepository search,
      TaxonomyRepository taxonomy) {
    return new BlockListViewModel(movies, search, taxonomy);
  }
}

/*
 * Builds SearchViewModel objects for Dagger by collecting five dependencies: the search, movie and
 * taxonomy repositories, the history store and the tracker. The constructor and create only keep
 * the providers. get resolves all five at that moment and passes them through newInstance to the
 * view model's constructor, in the same order in which the fields are declared.
 */
package tv.weltavia.app.feature.search;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SearchRepository;
import tv.weltavia.app.core.data.repository.TaxonomyRepository;
import tv.weltavia.app.core.tracking.Tracker;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * Each field is a provider rather than a value, so a dependency is fetched only when get runs,
   * not when the factory is built.
   */
  private final Provider<SearchRepository> searchProvider;

  private final Provider<MovieRepository> moviesProvider;

  private final Provider<TaxonomyRepository> taxonomyProvider;

  private final Provider<SearchHistoryStore> historyStoreProvider;

  private final Provider<Tracker> trackerProvider;

  public SearchViewModel_Factory(Provider<SearchRepository> searchProvider,
      Provider<MovieRepository> moviesProvider, Provider<TaxonomyRepository> taxonomyProvider,
      Provider<SearchHistoryStore> historyStoreProvider, Provider<Tracker> trackerProvider) {
    this.searchProvider = searchProvider;
    this.moviesProvider = moviesProvider;
    this.taxonomyProvider = taxonomyProvider;
    this.historyStoreProvider = historyStoreProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public SearchViewModel get() {
    // Resolves the providers left to right, in the order of the view model's parameters; each call
    // makes a new view model.
    return newInstance(searchProvider.get(), moviesProvider.get(), taxonomyProvider.get(), historyStoreProvider.get(), trackerProvider.get());
  }

  /**
   * Static entry point that just forwards to the constructor; the providers are stored unchanged.
   */
  public static SearchViewModel_Factory create(Provider<SearchRepository> searchProvider,
      Provider<MovieRepository> moviesProvider, Provider<TaxonomyRepository> taxonomyProvider,
      Provider<SearchHistoryStore> historyStoreProvider, Provider<Tracker> trackerProvider) {
    return new SearchViewModel_Factory(searchProvider, moviesProvider, taxonomyProvider, historyStoreProvider, trackerProvider);
  }

  /**
   * The single place that calls the view model's constructor, so a change to its parameters must
   * be mirrored here, in get and in the provider fields.
   */
  public static SearchViewModel newInstance(SearchRepository search, MovieRepository movies,
      TaxonomyRepository taxonomy, SearchHistoryStore historyStore, Tracker tracker) {
    return new SearchViewModel(search, movies, taxonomy, historyStore, tracker);
  }
}

/*
 * Builds CatalogViewModel instances for Dagger from four repository providers. create stores the
 * providers once. Each get call then pulls one repository from every provider, in the order
 * movies, search, taxonomy, site config, and passes them to newInstance, which calls the view
 * model constructor.
 */
package tv.weltavia.app.core.catalog;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SearchRepository;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.repository.TaxonomyRepository;

public final class CatalogViewModel_Factory implements Factory<CatalogViewModel> {
  private final Provider<MovieRepository> moviesProvider;

  private final Provider<SearchRepository> searchProvider;

  private final Provider<TaxonomyRepository> taxonomyProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  public CatalogViewModel_Factory(Provider<MovieRepository> moviesProvider,
      Provider<SearchRepository> searchProvider, Provider<TaxonomyRepository> taxonomyProvider,
      Provider<SiteConfigRepository> siteConfigProvider) {
    this.moviesProvider = moviesProvider;
    this.searchProvider = searchProvider;
    this.taxonomyProvider = taxonomyProvider;
    this.siteConfigProvider = siteConfigProvider;
  }

  /**
   * Returns a new CatalogViewModel on every call. Whether the four repositories are shared between
   * calls depends on how their providers are bound, not on this factory.
   */
  @Override
  public CatalogViewModel get() {
    return newInstance(moviesProvider.get(), searchProvider.get(), taxonomyProvider.get(), siteConfigProvider.get());
  }

  /**
   * Stores the providers without calling them, so no repository is resolved until get runs.
   */
  public static CatalogViewModel_Factory create(Provider<MovieRepository> moviesProvider,
      Provider<SearchRepository> searchProvider, Provider<TaxonomyRepository> taxonomyProvider,
      Provider<SiteConfigRepository> siteConfigProvider) {
    return new CatalogViewModel_Factory(moviesProvider, searchProvider, taxonomyProvider, siteConfigProvider);
  }

  /**
   * Keeps the constructor call in one place, and callers that already hold the four repositories
   * can use it directly.
   */
  public static CatalogViewModel newInstance(MovieRepository movies, SearchRepository search,
      TaxonomyRepository taxonomy, SiteConfigRepository siteConfig) {
    return new CatalogViewModel(movies, search, taxonomy, siteConfig);
  }
}

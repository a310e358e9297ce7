/*
 * Provides DefaultTaxonomyRepository to Dagger from a single TaxonomyApi provider. get() resolves
 * the API when called and passes it to newInstance, which builds the repository. create() wraps a
 * provider in a new factory, and each get() returns a new repository.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.TaxonomyApi;

public final class DefaultTaxonomyRepository_Factory implements Factory<DefaultTaxonomyRepository> {
  private final Provider<TaxonomyApi> apiProvider;

  public DefaultTaxonomyRepository_Factory(Provider<TaxonomyApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultTaxonomyRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultTaxonomyRepository_Factory create(Provider<TaxonomyApi> apiProvider) {
    return new DefaultTaxonomyRepository_Factory(apiProvider);
  }

  public static DefaultTaxonomyRepository newInstance(TaxonomyApi api) {
    return new DefaultTaxonomyRepository(api);
  }
}

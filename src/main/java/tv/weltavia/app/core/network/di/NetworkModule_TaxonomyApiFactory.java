/*
 * Provides a TaxonomyApi by taking Retrofit from the one stored provider and passing it to
 * NetworkModule.taxonomyApi. Each get() repeats this, so the factory itself never shares an
 * instance.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.TaxonomyApi;

public final class NetworkModule_TaxonomyApiFactory implements Factory<TaxonomyApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_TaxonomyApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaxonomyApi get() {
    return taxonomyApi(retrofitProvider.get());
  }

  public static NetworkModule_TaxonomyApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_TaxonomyApiFactory(retrofitProvider);
  }

  public static TaxonomyApi taxonomyApi(Retrofit retrofit) {
    // A null TaxonomyApi from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.taxonomyApi(retrofit));
  }
}

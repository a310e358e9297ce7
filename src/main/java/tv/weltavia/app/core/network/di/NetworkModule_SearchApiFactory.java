/*
 * Supplies a SearchApi by resolving Retrofit from the stored provider on each get() and passing it
 * to NetworkModule.searchApi. No instance is cached between calls.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.SearchApi;

public final class NetworkModule_SearchApiFactory implements Factory<SearchApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_SearchApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SearchApi get() {
    return searchApi(retrofitProvider.get());
  }

  public static NetworkModule_SearchApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_SearchApiFactory(retrofitProvider);
  }

  public static SearchApi searchApi(Retrofit retrofit) {
    // A null from the module method is reported as a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.searchApi(retrofit));
  }
}

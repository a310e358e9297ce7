/*
 * Gives Dagger a CollectionApi by resolving the stored Retrofit provider on each get() and passing
 * the Retrofit to NetworkModule.collectionApi. Nothing is cached here, so the module is called
 * again every time.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.CollectionApi;

public final class NetworkModule_CollectionApiFactory implements Factory<CollectionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_CollectionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CollectionApi get() {
    return collectionApi(retrofitProvider.get());
  }

  public static NetworkModule_CollectionApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_CollectionApiFactory(retrofitProvider);
  }

  public static CollectionApi collectionApi(Retrofit retrofit) {
    // A null from the module method shows up as a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.collectionApi(retrofit));
  }
}

/*
 * Provides a MovieApi by resolving the stored Retrofit provider in get() and passing the result to
 * NetworkModule.movieApi. Every call repeats both steps.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.MovieApi;

public final class NetworkModule_MovieApiFactory implements Factory<MovieApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_MovieApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MovieApi get() {
    return movieApi(retrofitProvider.get());
  }

  public static NetworkModule_MovieApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_MovieApiFactory(retrofitProvider);
  }

  public static MovieApi movieApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.movieApi(retrofit));
  }
}

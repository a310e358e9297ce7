/*
 * Hands DefaultMovieRepository to Dagger from a stored MovieApi provider. get() pulls the API from
 * the provider and constructs the repository through newInstance. The factory keeps no other
 * state, so repeated calls give distinct repository objects.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.MovieApi;

public final class DefaultMovieRepository_Factory implements Factory<DefaultMovieRepository> {
  private final Provider<MovieApi> apiProvider;

  public DefaultMovieRepository_Factory(Provider<MovieApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultMovieRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultMovieRepository_Factory create(Provider<MovieApi> apiProvider) {
    return new DefaultMovieRepository_Factory(apiProvider);
  }

  public static DefaultMovieRepository newInstance(MovieApi api) {
    return new DefaultMovieRepository(api);
  }
}

/*
 * Assembles HistoryWriter objects from a CoroutineScope, a MovieRepository, a
 * LocalWatchProgressStore and an AuthRepository. The factory keeps one provider per dependency;
 * get() resolves all four on each call, in the order scope, movies, local store, auth, and hands
 * them to newInstance, which always constructs a fresh HistoryWriter. create and the constructor
 * are interchangeable ways to obtain the factory.
 */
package tv.weltavia.app.feature.detail.logic;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.data.playback.LocalWatchProgressStore;
import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class HistoryWriter_Factory implements Factory<HistoryWriter> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<MovieRepository> moviesProvider;

  private final Provider<LocalWatchProgressStore> localProvider;

  private final Provider<AuthRepository> authProvider;

  public HistoryWriter_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<MovieRepository> moviesProvider, Provider<LocalWatchProgressStore> localProvider,
      Provider<AuthRepository> authProvider) {
    this.scopeProvider = scopeProvider;
    this.moviesProvider = moviesProvider;
    this.localProvider = localProvider;
    this.authProvider = authProvider;
  }

  @Override
  public HistoryWriter get() {
    // Provider lookups happen here, per call, so a provider that returns new objects yields a
    // writer with its own dependencies each time.
    return newInstance(scopeProvider.get(), moviesProvider.get(), localProvider.get(), authProvider.get());
  }

  public static HistoryWriter_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<MovieRepository> moviesProvider, Provider<LocalWatchProgressStore> localProvider,
      Provider<AuthRepository> authProvider) {
    return new HistoryWriter_Factory(scopeProvider, moviesProvider, localProvider, authProvider);
  }

  public static HistoryWriter newInstance(CoroutineScope scope, MovieRepository movies,
      LocalWatchProgressStore local, AuthRepository auth) {
    return new HistoryWriter(scope, movies, local, auth);
  }
}

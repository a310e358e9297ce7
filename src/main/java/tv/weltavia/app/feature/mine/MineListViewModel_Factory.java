/*
 * Builds MineListViewModel objects from four providers: a SavedStateHandle, a MovieRepository, an
 * AuthRepository and a Tracker. Dagger calls create() once to store the providers. Each get() then
 * reads all four and passes them to newInstance, which calls the constructor.
 */
package tv.weltavia.app.feature.mine;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.tracking.Tracker;

public final class MineListViewModel_Factory implements Factory<MineListViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<MovieRepository> moviesProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<Tracker> trackerProvider;

  public MineListViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<MovieRepository> moviesProvider, Provider<AuthRepository> authProvider,
      Provider<Tracker> trackerProvider) {
    this.savedStateProvider = savedStateProvider;
    this.moviesProvider = moviesProvider;
    this.authProvider = authProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public MineListViewModel get() {
    // The argument order here must match both newInstance and the constructor, because the saved
    // state, movie repository, auth repository and tracker each have their own type. Each call
    // builds a new view model, and the dependencies are shared only as far as their providers are
    // scoped.
    return newInstance(savedStateProvider.get(), moviesProvider.get(), authProvider.get(), trackerProvider.get());
  }

  public static MineListViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<MovieRepository> moviesProvider, Provider<AuthRepository> authProvider,
      Provider<Tracker> trackerProvider) {
    return new MineListViewModel_Factory(savedStateProvider, moviesProvider, authProvider, trackerProvider);
  }

  /**
   * Lets tests or other callers build the view model from dependencies they already hold, without
   * going through providers.
   */
  public static MineListViewModel newInstance(SavedStateHandle savedState,
      MovieRepository movies, AuthRepository auth, Tracker tracker) {
    return new MineListViewModel(savedState, movies, auth, tracker);
  }
}

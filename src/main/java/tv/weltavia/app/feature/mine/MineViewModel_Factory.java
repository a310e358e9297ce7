/*
 * Builds MineViewModel objects from six providers: auth, movies, complaints, unread count, local
 * watch progress and site configuration. Unlike the list view model factory, it takes no
 * SavedStateHandle. Dagger calls create() once to store the providers, and each get() reads all
 * six and hands them to newInstance in constructor order.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore;
import tv.weltavia.app.core.data.repository.ComplaintRepository;
import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  /**
   * The six provider fields are filled in the constructor's parameter order. get() reads them in
   * that same order, so a reordered constructor needs matching changes in the fields, create, get
   * and newInstance.
   */
  private final Provider<AuthRepository> authProvider;

  private final Provider<MovieRepository> moviesProvider;

  private final Provider<ComplaintRepository> complaintsProvider;

  private final Provider<UnreadCountProvider> unreadProvider;

  private final Provider<LocalWatchProgressStore> localWatchProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  public MineViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<MovieRepository> moviesProvider, Provider<ComplaintRepository> complaintsProvider,
      Provider<UnreadCountProvider> unreadProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<SiteConfigRepository> siteConfigProvider) {
    this.authProvider = authProvider;
    this.moviesProvider = moviesProvider;
    this.complaintsProvider = complaintsProvider;
    this.unreadProvider = unreadProvider;
    this.localWatchProvider = localWatchProvider;
    this.siteConfigProvider = siteConfigProvider;
  }

  @Override
  public MineViewModel get() {
    // Each call asks every provider again and builds a new view model. A provider that is not
    // scoped would give each MineViewModel its own repository or store, so the sharing of the
    // unread count and the watch progress between screens follows those scopes.
    return newInstance(authProvider.get(), moviesProvider.get(), complaintsProvider.get(), unreadProvider.get(), localWatchProvider.get(), siteConfigProvider.get());
  }

  public static MineViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<MovieRepository> moviesProvider, Provider<ComplaintRepository> complaintsProvider,
      Provider<UnreadCountProvider> unreadProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<SiteConfigRepository> siteConfigProvider) {
    return new MineViewModel_Factory(authProvider, moviesProvider, complaintsProvider, unreadProvider, localWatchProvider, siteConfigProvider);
  }

  /**
   * Lets a caller pass ready-made dependencies and skip the providers. The arguments go to the
   * constructor unchanged, in the order auth, movies, complaints, unread count, local watch
   * progress, site configuration.
   */
  public static MineViewModel newInstance(AuthRepository auth, MovieRepository movies,
      ComplaintRepository complaints, UnreadCountProvider unreadProvider,
      LocalWatchProgressStore localWatch, SiteConfigRepository siteConfig) {
    return new MineViewModel(auth, movies, complaints, unreadProvider, localWatch, siteConfig);
  }
}

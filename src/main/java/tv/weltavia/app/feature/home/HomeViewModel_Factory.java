/*
 * Creates HomeViewModel instances from six dependencies: movie and site-config repositories, an
 * unread-count provider, the auth repository, the local watch-progress store and a SiteConfig. The
 * factory holds one provider for each and resolves them only inside get(), so building the factory
 * through create or the constructor triggers no lookups. Each get() reads all six providers once,
 * in declaration order, and passes the values positionally to newInstance, which constructs a new
 * view model.
 */
package tv.weltavia.app.feature.home;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore;
import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<MovieRepository> moviesProvider;

  private final Provider<UnreadCountProvider> unreadProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<LocalWatchProgressStore> localWatchProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  /**
   * Provider of the SiteConfig value itself, separate from the repository provider above it.
   */
  private final Provider<SiteConfig> siteProvider;

  public HomeViewModel_Factory(Provider<MovieRepository> moviesProvider,
      Provider<UnreadCountProvider> unreadProvider, Provider<AuthRepository> authProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<SiteConfig> siteProvider) {
    this.moviesProvider = moviesProvider;
    this.unreadProvider = unreadProvider;
    this.authProvider = authProvider;
    this.localWatchProvider = localWatchProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.siteProvider = siteProvider;
  }

  @Override
  public HomeViewModel get() {
    // Every slot has a distinct type, so a misordered argument here fails to compile rather than
    // silently swapping dependencies.
    return newInstance(moviesProvider.get(), unreadProvider.get(), authProvider.get(), localWatchProvider.get(), siteConfigProvider.get(), siteProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<MovieRepository> moviesProvider,
      Provider<UnreadCountProvider> unreadProvider, Provider<AuthRepository> authProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<SiteConfig> siteProvider) {
    return new HomeViewModel_Factory(moviesProvider, unreadProvider, authProvider, localWatchProvider, siteConfigProvider, siteProvider);
  }

  /**
   * Direct construction path for callers that already hold all six dependencies.
   */
  public static HomeViewModel newInstance(MovieRepository movies, UnreadCountProvider unread,
      AuthRepository auth, LocalWatchProgressStore localWatch, SiteConfigRepository siteConfig,
      SiteConfig site) {
    return new HomeViewModel(movies, unread, auth, localWatch, siteConfig, site);
  }
}

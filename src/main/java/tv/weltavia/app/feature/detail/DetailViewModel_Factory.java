/*
 * Assembles DetailViewModel from fifteen dependencies: saved state, movie, danmaku and site-config
 * repositories, auth, URL resolution, local watch progress, playback and danmaku preferences,
 * history writing, failure reporting, tracking, player creation, network type checks and site
 * config. The factory stores one Provider per dependency and nothing else. create() builds the
 * factory, and each get() resolves every provider and forwards the results to newInstance. To add
 * or remove a dependency, change the fields, the constructor, create(), get() and newInstance
 * together, keeping the same order in each.
 */
package tv.weltavia.app.feature.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.playback.DanmakuPreferences;
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore;
import tv.weltavia.app.core.data.repository.DanmakuRepository;
import tv.weltavia.app.core.data.repository.MovieRepository;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository;
import tv.weltavia.app.core.network.UrlResolver;
import tv.weltavia.app.core.player.PlayerControllerFactory;
import tv.weltavia.app.feature.detail.data.DetailTracker;
import tv.weltavia.app.feature.detail.data.NetworkTypeChecker;
import tv.weltavia.app.feature.detail.data.PlaybackFailureReporter;
import tv.weltavia.app.feature.detail.logic.HistoryWriter;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  /**
   * The handle is requested anew on each get(), so a view model receives whatever SavedStateHandle
   * the provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Like every provider field here, this is private and read only inside get().
   */
  private final Provider<MovieRepository> moviesProvider;

  private final Provider<DanmakuRepository> danmakuRepoProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<UrlResolver> resolverProvider;

  /**
   * Local watch progress, playback preferences and danmaku preferences each arrive through their
   * own provider rather than through a shared settings object.
   */
  private final Provider<LocalWatchProgressStore> localWatchProvider;

  private final Provider<PlaybackPreferencesRepository> prefsProvider;

  private final Provider<DanmakuPreferences> danmakuPrefsProvider;

  private final Provider<HistoryWriter> historyProvider;

  private final Provider<PlaybackFailureReporter> failureReporterProvider;

  private final Provider<DetailTracker> trackerProvider;

  private final Provider<PlayerControllerFactory> playerFactoryProvider;

  private final Provider<NetworkTypeChecker> networkProvider;

  /**
   * SiteConfig is a separate dependency from SiteConfigRepository, so the view model receives
   * both.
   */
  private final Provider<SiteConfig> siteProvider;

  /**
   * The constructor only stores references and calls no provider, so building the factory resolves
   * nothing.
   */
  public DetailViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<MovieRepository> moviesProvider, Provider<DanmakuRepository> danmakuRepoProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<AuthRepository> authProvider,
      Provider<UrlResolver> resolverProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<PlaybackPreferencesRepository> prefsProvider,
      Provider<DanmakuPreferences> danmakuPrefsProvider, Provider<HistoryWriter> historyProvider,
      Provider<PlaybackFailureReporter> failureReporterProvider,
      Provider<DetailTracker> trackerProvider, Provider<PlayerControllerFactory> playerFactoryProvider,
      Provider<NetworkTypeChecker> networkProvider, Provider<SiteConfig> siteProvider) {
    this.savedStateProvider = savedStateProvider;
    this.moviesProvider = moviesProvider;
    this.danmakuRepoProvider = danmakuRepoProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.authProvider = authProvider;
    this.resolverProvider = resolverProvider;
    this.localWatchProvider = localWatchProvider;
    this.prefsProvider = prefsProvider;
    this.danmakuPrefsProvider = danmakuPrefsProvider;
    this.historyProvider = historyProvider;
    this.failureReporterProvider = failureReporterProvider;
    this.trackerProvider = trackerProvider;
    this.playerFactoryProvider = playerFactoryProvider;
    this.networkProvider = networkProvider;
    this.siteProvider = siteProvider;
  }

  @Override
  public DetailViewModel get() {
    // Java evaluates the fifteen get() calls left to right, so dependencies resolve in parameter
    // order. If a provider throws, construction stops before newInstance runs. Every successful
    // call yields a new DetailViewModel.
    return newInstance(savedStateProvider.get(), moviesProvider.get(), danmakuRepoProvider.get(), siteConfigProvider.get(), authProvider.get(), resolverProvider.get(), localWatchProvider.get(), prefsProvider.get(), danmakuPrefsProvider.get(), historyProvider.get(), failureReporterProvider.get(), trackerProvider.get(), playerFactoryProvider.get(), networkProvider.get(), siteProvider.get());
  }

  /**
   * Takes the same parameters in the same order as the constructor and only wraps them, so the two
   * signatures must change together.
   */
  public static DetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider, Provider<MovieRepository> moviesProvider,
      Provider<DanmakuRepository> danmakuRepoProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<AuthRepository> authProvider,
      Provider<UrlResolver> resolverProvider,
      Provider<LocalWatchProgressStore> localWatchProvider,
      Provider<PlaybackPreferencesRepository> prefsProvider,
      Provider<DanmakuPreferences> danmakuPrefsProvider, Provider<HistoryWriter> historyProvider,
      Provider<PlaybackFailureReporter> failureReporterProvider,
      Provider<DetailTracker> trackerProvider, Provider<PlayerControllerFactory> playerFactoryProvider,
      Provider<NetworkTypeChecker> networkProvider, Provider<SiteConfig> siteProvider) {
    return new DetailViewModel_Factory(savedStateProvider, moviesProvider, danmakuRepoProvider, siteConfigProvider, authProvider, resolverProvider, localWatchProvider, prefsProvider, danmakuPrefsProvider, historyProvider, failureReporterProvider, trackerProvider, playerFactoryProvider, networkProvider, siteProvider);
  }

  /**
   * Usable by code that already holds all fifteen dependencies. Values pass through by position,
   * so this order must mirror DetailViewModel's constructor.
   */
  public static DetailViewModel newInstance(SavedStateHandle savedState, MovieRepository movies,
      DanmakuRepository danmakuRepo, SiteConfigRepository siteConfigRepo, AuthRepository auth,
      UrlResolver resolver, LocalWatchProgressStore localWatch,
      PlaybackPreferencesRepository prefs, DanmakuPreferences danmakuPrefs, HistoryWriter history,
      PlaybackFailureReporter failureReporter, DetailTracker tracker,
      PlayerControllerFactory playerFactory, NetworkTypeChecker network, SiteConfig site) {
    return new DetailViewModel(savedState, movies, danmakuRepo, siteConfigRepo, auth, resolver, localWatch, prefs, danmakuPrefs, history, failureReporter, tracker, playerFactory, network, site);
  }
}

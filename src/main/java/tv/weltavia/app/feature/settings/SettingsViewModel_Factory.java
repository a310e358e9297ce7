/*
 * Builds SettingsViewModel objects for Dagger from ten dependencies: a Context, playback and
 * danmaku preferences, the site config repository, the update manager, the ops overlay
 * coordinator, auth, the URL resolver, the SiteConfig and the ops initializer. The constructor and
 * create only store the providers. get resolves all ten on each call and hands them to
 * newInstance, which calls the view model's constructor. The provider fields, the constructor
 * parameters, get and newInstance all follow one fixed order, which is the order of the view
 * model's own parameters.
 */
package tv.weltavia.app.feature.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.ops.AppOpsInitializer;
import tv.weltavia.app.core.data.playback.DanmakuPreferences;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository;
import tv.weltavia.app.core.network.UrlResolver;
import tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator;
import tv.weltavia.app.feature.settings.update.AppUpdateManager;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Provider fields defer each lookup until get runs, so building this factory creates none of the
   * ten dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PlaybackPreferencesRepository> prefsProvider;

  private final Provider<DanmakuPreferences> danmakuPrefsProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  private final Provider<AppUpdateManager> updatesProvider;

  private final Provider<OpsOverlayCoordinator> overlaysProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<UrlResolver> urlResolverProvider;

  /**
   * Kept apart from siteConfigProvider: this one yields the SiteConfig value, while
   * siteConfigProvider yields the repository.
   */
  private final Provider<SiteConfig> siteProvider;

  private final Provider<AppOpsInitializer> opsInitProvider;

  /**
   * Assigns each provider to its field and does nothing else; no provider is called here.
   */
  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlaybackPreferencesRepository> prefsProvider,
      Provider<DanmakuPreferences> danmakuPrefsProvider,
      Provider<SiteConfigRepository> siteConfigProvider,
      Provider<AppUpdateManager> updatesProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider, Provider<AuthRepository> authProvider,
      Provider<UrlResolver> urlResolverProvider, Provider<SiteConfig> siteProvider,
      Provider<AppOpsInitializer> opsInitProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.danmakuPrefsProvider = danmakuPrefsProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.updatesProvider = updatesProvider;
    this.overlaysProvider = overlaysProvider;
    this.authProvider = authProvider;
    this.urlResolverProvider = urlResolverProvider;
    this.siteProvider = siteProvider;
    this.opsInitProvider = opsInitProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Calls every provider once, left to right. A provider that fails or throws aborts the whole
    // call before any view model exists, and each successful call yields a new SettingsViewModel.
    return newInstance(contextProvider.get(), prefsProvider.get(), danmakuPrefsProvider.get(), siteConfigProvider.get(), updatesProvider.get(), overlaysProvider.get(), authProvider.get(), urlResolverProvider.get(), siteProvider.get(), opsInitProvider.get());
  }

  /**
   * Static factory method that forwards to the constructor with the providers in the same order.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlaybackPreferencesRepository> prefsProvider,
      Provider<DanmakuPreferences> danmakuPrefsProvider,
      Provider<SiteConfigRepository> siteConfigProvider,
      Provider<AppUpdateManager> updatesProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider, Provider<AuthRepository> authProvider,
      Provider<UrlResolver> urlResolverProvider, Provider<SiteConfig> siteProvider,
      Provider<AppOpsInitializer> opsInitProvider) {
    return new SettingsViewModel_Factory(contextProvider, prefsProvider, danmakuPrefsProvider, siteConfigProvider, updatesProvider, overlaysProvider, authProvider, urlResolverProvider, siteProvider, opsInitProvider);
  }

  /**
   * The only call to the view model's constructor. Adding or reordering a parameter there means
   * updating this method, get, create, the constructor and the field list together.
   */
  public static SettingsViewModel newInstance(Context context,
      PlaybackPreferencesRepository prefsRepo, DanmakuPreferences danmakuPrefsRepo,
      SiteConfigRepository siteConfig, AppUpdateManager updates, OpsOverlayCoordinator overlays,
      AuthRepository auth, UrlResolver urlResolver, SiteConfig site,
      AppOpsInitializer opsInitializer) {
    return new SettingsViewModel(context, prefsRepo, danmakuPrefsRepo, siteConfig, updates, overlays, auth, urlResolver, site, opsInitializer);
  }
}

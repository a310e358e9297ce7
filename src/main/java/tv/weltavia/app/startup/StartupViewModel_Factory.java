/*
 * Builds StartupViewModel instances from an AppStartup, a set of StartupExtension contributions,
 * the AppUpdateManager and the OpsOverlayCoordinator. The graph uses create to wrap the providers.
 * get reads each one and passes the values to newInstance, which calls the constructor. The
 * extensions arrive as one Set value, so the bindings that fill that set decide which extensions
 * the view model receives.
 */
package tv.weltavia.app.startup;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

import tv.weltavia.app.core.data.startup.AppStartup;
import tv.weltavia.app.core.data.startup.StartupExtension;
import tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator;
import tv.weltavia.app.feature.settings.update.AppUpdateManager;

public final class StartupViewModel_Factory implements Factory<StartupViewModel> {
  private final Provider<AppStartup> startupProvider;

  /**
   * An empty set is a valid value; the factory passes the set reference straight through without
   * inspecting it.
   */
  private final Provider<Set<StartupExtension>> extensionsProvider;

  private final Provider<AppUpdateManager> updatesProvider;

  private final Provider<OpsOverlayCoordinator> overlaysProvider;

  public StartupViewModel_Factory(Provider<AppStartup> startupProvider,
      Provider<Set<StartupExtension>> extensionsProvider,
      Provider<AppUpdateManager> updatesProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider) {
    this.startupProvider = startupProvider;
    this.extensionsProvider = extensionsProvider;
    this.updatesProvider = updatesProvider;
    this.overlaysProvider = overlaysProvider;
  }

  @Override
  public StartupViewModel get() {
    return newInstance(startupProvider.get(), extensionsProvider.get(), updatesProvider.get(), overlaysProvider.get());
  }

  public static StartupViewModel_Factory create(Provider<AppStartup> startupProvider,
      Provider<Set<StartupExtension>> extensionsProvider,
      Provider<AppUpdateManager> updatesProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider) {
    return new StartupViewModel_Factory(startupProvider, extensionsProvider, updatesProvider, overlaysProvider);
  }

  public static StartupViewModel newInstance(AppStartup startup,
      Set<StartupExtension> extensions, AppUpdateManager updates, OpsOverlayCoordinator overlays) {
    return new StartupViewModel(startup, extensions, updates, overlays);
  }
}

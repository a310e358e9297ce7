/*
 * Creates OpsOverlayViewModel instances from providers of the overlay coordinator, the update
 * manager, the layer policy and a tracker. create wraps the four providers, and get asks each one
 * for its current value. get then passes the values to newInstance, which invokes the constructor,
 * so every get yields a new view model.
 */
package tv.weltavia.app.feature.settings.ops;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.ops.LayerPolicy;
import tv.weltavia.app.core.tracking.Tracker;
import tv.weltavia.app.feature.settings.update.AppUpdateManager;

public final class OpsOverlayViewModel_Factory implements Factory<OpsOverlayViewModel> {
  /**
   * The same OpsOverlayCoordinator type is also injected into StartupViewModel and
   * OperationsStartupExtension. Whether they all share one instance depends on how this provider
   * is bound.
   */
  private final Provider<OpsOverlayCoordinator> coordinatorProvider;

  private final Provider<AppUpdateManager> updatesProvider;

  private final Provider<LayerPolicy> policyProvider;

  private final Provider<Tracker> trackerProvider;

  public OpsOverlayViewModel_Factory(Provider<OpsOverlayCoordinator> coordinatorProvider,
      Provider<AppUpdateManager> updatesProvider, Provider<LayerPolicy> policyProvider,
      Provider<Tracker> trackerProvider) {
    this.coordinatorProvider = coordinatorProvider;
    this.updatesProvider = updatesProvider;
    this.policyProvider = policyProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public OpsOverlayViewModel get() {
    return newInstance(coordinatorProvider.get(), updatesProvider.get(), policyProvider.get(), trackerProvider.get());
  }

  public static OpsOverlayViewModel_Factory create(
      Provider<OpsOverlayCoordinator> coordinatorProvider,
      Provider<AppUpdateManager> updatesProvider, Provider<LayerPolicy> policyProvider,
      Provider<Tracker> trackerProvider) {
    return new OpsOverlayViewModel_Factory(coordinatorProvider, updatesProvider, policyProvider, trackerProvider);
  }

  public static OpsOverlayViewModel newInstance(OpsOverlayCoordinator coordinator,
      AppUpdateManager updates, LayerPolicy policy, Tracker tracker) {
    return new OpsOverlayViewModel(coordinator, updates, policy, tracker);
  }
}

/*
 * Builds OperationsStartupExtension instances for the Dagger graph from six providers: a Context,
 * a CoroutineScope, an ErrorReportUploader, an AppUpdateManager, a LayerPolicy and an
 * OpsOverlayCoordinator. The graph gets the factory through create and then calls get whenever it
 * needs an extension. get pulls one value from each provider and hands them to newInstance, which
 * calls the constructor. newInstance can also be called directly with ready-made dependencies.
 */
package tv.weltavia.app.feature.settings.ops;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.data.ops.ErrorReportUploader;
import tv.weltavia.app.core.data.ops.LayerPolicy;
import tv.weltavia.app.feature.settings.update.AppUpdateManager;

public final class OperationsStartupExtension_Factory implements Factory<OperationsStartupExtension> {
  /**
   * The factory holds providers rather than values, so each dependency is resolved only when get
   * runs. Whether a shared or a fresh object comes back is left to each provider's own binding.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<ErrorReportUploader> uploaderProvider;

  private final Provider<AppUpdateManager> updatesProvider;

  private final Provider<LayerPolicy> policyProvider;

  private final Provider<OpsOverlayCoordinator> overlaysProvider;

  public OperationsStartupExtension_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider, Provider<ErrorReportUploader> uploaderProvider,
      Provider<AppUpdateManager> updatesProvider, Provider<LayerPolicy> policyProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.uploaderProvider = uploaderProvider;
    this.updatesProvider = updatesProvider;
    this.policyProvider = policyProvider;
    this.overlaysProvider = overlaysProvider;
  }

  @Override
  public OperationsStartupExtension get() {
    // Values are read in constructor order. A provider that builds a new object per call gives
    // each extension its own copy, while a scoped provider hands out the same instance every time.
    return newInstance(contextProvider.get(), scopeProvider.get(), uploaderProvider.get(), updatesProvider.get(), policyProvider.get(), overlaysProvider.get());
  }

  public static OperationsStartupExtension_Factory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider,
      Provider<ErrorReportUploader> uploaderProvider,
      Provider<AppUpdateManager> updatesProvider, Provider<LayerPolicy> policyProvider,
      Provider<OpsOverlayCoordinator> overlaysProvider) {
    return new OperationsStartupExtension_Factory(contextProvider, scopeProvider, uploaderProvider, updatesProvider, policyProvider, overlaysProvider);
  }

  public static OperationsStartupExtension newInstance(Context context, CoroutineScope scope,
      ErrorReportUploader uploader, AppUpdateManager updates, LayerPolicy policy,
      OpsOverlayCoordinator overlays) {
    return new OperationsStartupExtension(context, scope, uploader, updates, policy, overlays);
  }
}

/*
 * Produces AppUpdateManager objects from six providers: an Android Context, an OkHttpClient, a
 * SiteConfig, a SiteConfigRepository, a BootstrapRepository and a CoroutineScope. create stores
 * the providers. get resolves all six and forwards them to newInstance, which calls the
 * constructor with the same argument order. The ops extension, overlay view model and startup view
 * model factories all take an AppUpdateManager as a dependency.
 */
package tv.weltavia.app.feature.settings.update;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository;

public final class AppUpdateManager_Factory implements Factory<AppUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * siteProvider and siteConfigProvider feed the constructor parameters site and siteConfig. The
   * field names do not match the parameter names, so match them by position when editing.
   */
  private final Provider<SiteConfig> siteProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  private final Provider<BootstrapRepository> bootstrapProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public AppUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<SiteConfig> siteProvider,
      Provider<SiteConfigRepository> siteConfigProvider,
      Provider<BootstrapRepository> bootstrapProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.siteProvider = siteProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.bootstrapProvider = bootstrapProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppUpdateManager get() {
    // Every get resolves all six providers before construction. If any provider throws, the
    // exception propagates out of get and no manager is created.
    return newInstance(contextProvider.get(), clientProvider.get(), siteProvider.get(), siteConfigProvider.get(), bootstrapProvider.get(), scopeProvider.get());
  }

  public static AppUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<SiteConfig> siteProvider,
      Provider<SiteConfigRepository> siteConfigProvider,
      Provider<BootstrapRepository> bootstrapProvider, Provider<CoroutineScope> scopeProvider) {
    return new AppUpdateManager_Factory(contextProvider, clientProvider, siteProvider, siteConfigProvider, bootstrapProvider, scopeProvider);
  }

  public static AppUpdateManager newInstance(Context context, OkHttpClient client,
      SiteConfig site, SiteConfigRepository siteConfig, BootstrapRepository bootstrap,
      CoroutineScope scope) {
    return new AppUpdateManager(context, client, site, siteConfig, bootstrap, scope);
  }
}

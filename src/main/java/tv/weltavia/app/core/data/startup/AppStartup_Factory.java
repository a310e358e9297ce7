/*
 * Supplies AppStartup instances to Dagger by resolving five providers, for the HostSelector,
 * SiteConfigRepository, AuthRepository, BootstrapRepository and the app CoroutineScope, and
 * handing the results to AppStartup's constructor through newInstance. create() and the public
 * constructor only store the providers, and nothing is resolved until get() runs. Each get() call
 * resolves every provider again and builds a new AppStartup, so sharing one instance depends on
 * how the enclosing component scopes this binding.
 */
package tv.weltavia.app.core.data.startup;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.data.repository.SiteConfigRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository;
import tv.weltavia.app.core.network.host.HostSelector;

public final class AppStartup_Factory implements Factory<AppStartup> {
  private final Provider<HostSelector> hostSelectorProvider;

  private final Provider<SiteConfigRepository> siteConfigProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<BootstrapRepository> bootstrapProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  public AppStartup_Factory(Provider<HostSelector> hostSelectorProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<AuthRepository> authProvider,
      Provider<BootstrapRepository> bootstrapProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.hostSelectorProvider = hostSelectorProvider;
    this.siteConfigProvider = siteConfigProvider;
    this.authProvider = authProvider;
    this.bootstrapProvider = bootstrapProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public AppStartup get() {
    // Arguments are evaluated left to right, so the host selector is requested first and the app
    // scope last. If a provider throws, the ones after it are not resolved and no AppStartup is
    // built.
    return newInstance(hostSelectorProvider.get(), siteConfigProvider.get(), authProvider.get(), bootstrapProvider.get(), appScopeProvider.get());
  }

  public static AppStartup_Factory create(Provider<HostSelector> hostSelectorProvider,
      Provider<SiteConfigRepository> siteConfigProvider, Provider<AuthRepository> authProvider,
      Provider<BootstrapRepository> bootstrapProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new AppStartup_Factory(hostSelectorProvider, siteConfigProvider, authProvider, bootstrapProvider, appScopeProvider);
  }

  /**
   * The values go to AppStartup's constructor unchanged and in this order.
   */
  public static AppStartup newInstance(HostSelector hostSelector,
      SiteConfigRepository siteConfigRepository, AuthRepository authRepository,
      BootstrapRepository bootstrapRepository, CoroutineScope appScope) {
    return new AppStartup(hostSelector, siteConfigRepository, authRepository, bootstrapRepository, appScope);
  }
}

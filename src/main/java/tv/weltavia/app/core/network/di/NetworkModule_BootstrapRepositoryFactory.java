/*
 * Produces the BootstrapRepository that NetworkModule.bootstrapRepository builds from a Context, a
 * SiteConfig, an OkHttpClient, a Json instance and a HostSelector, each drawn from its own
 * provider. The constructor and create() only record the providers. get() fetches all five in
 * parameter order and delegates to the static bootstrapRepository method. Repeated get() calls
 * lead to repeated module calls, so sharing one repository relies on the enclosing component.
 */
package tv.weltavia.app.core.network.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository;
import tv.weltavia.app.core.network.host.HostSelector;

public final class NetworkModule_BootstrapRepositoryFactory implements Factory<BootstrapRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<OkHttpClient> plainProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<HostSelector> hostsProvider;

  public NetworkModule_BootstrapRepositoryFactory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider, Provider<OkHttpClient> plainProvider,
      Provider<Json> jsonProvider, Provider<HostSelector> hostsProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
    this.plainProvider = plainProvider;
    this.jsonProvider = jsonProvider;
    this.hostsProvider = hostsProvider;
  }

  @Override
  public BootstrapRepository get() {
    // If any provider throws, the providers after it in this argument list are not resolved and
    // the module method is not called.
    return bootstrapRepository(contextProvider.get(), siteProvider.get(), plainProvider.get(), jsonProvider.get(), hostsProvider.get());
  }

  public static NetworkModule_BootstrapRepositoryFactory create(
      Provider<Context> contextProvider, Provider<SiteConfig> siteProvider,
      Provider<OkHttpClient> plainProvider, Provider<Json> jsonProvider,
      Provider<HostSelector> hostsProvider) {
    return new NetworkModule_BootstrapRepositoryFactory(contextProvider, siteProvider, plainProvider, jsonProvider, hostsProvider);
  }

  public static BootstrapRepository bootstrapRepository(Context context, SiteConfig site,
      OkHttpClient plain, Json json, HostSelector hosts) {
    // checkNotNullFromProvides rejects a null repository with a NullPointerException, so a null
    // result fails at injection time instead of at first use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.bootstrapRepository(context, site, plain, json, hosts));
  }
}

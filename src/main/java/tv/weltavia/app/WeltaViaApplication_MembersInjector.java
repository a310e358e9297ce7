/*
 * Fills WeltaViaApplication's plain HTTP client and ops initializer from two providers whenever
 * injectMembers runs on an instance.
 */
package tv.weltavia.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.data.ops.AppOpsInitializer;
import tv.weltavia.app.core.network.di.PlainHttpClient;

/**
 * Sets the two fields on WeltaViaApplication by direct assignment. Both fields must therefore stay
 * non-private and in this package.
 */
public final class WeltaViaApplication_MembersInjector implements MembersInjector<WeltaViaApplication> {
  private final Provider<OkHttpClient> plainClientProvider;

  private final Provider<AppOpsInitializer> opsInitializerProvider;

  public WeltaViaApplication_MembersInjector(Provider<OkHttpClient> plainClientProvider,
      Provider<AppOpsInitializer> opsInitializerProvider) {
    this.plainClientProvider = plainClientProvider;
    this.opsInitializerProvider = opsInitializerProvider;
  }

  /**
   * Returns the injector typed as MembersInjector, so callers never depend on this concrete class.
   */
  public static MembersInjector<WeltaViaApplication> create(
      Provider<OkHttpClient> plainClientProvider,
      Provider<AppOpsInitializer> opsInitializerProvider) {
    return new WeltaViaApplication_MembersInjector(plainClientProvider, opsInitializerProvider);
  }

  @Override
  public void injectMembers(WeltaViaApplication instance) {
    // The client is assigned before the initializer, each taken fresh from its provider; if the
    // first provider throws, the second field is left unset.
    injectPlainClient(instance, plainClientProvider.get());
    injectOpsInitializer(instance, opsInitializerProvider.get());
  }

  @PlainHttpClient
  public static void injectPlainClient(WeltaViaApplication instance, OkHttpClient plainClient) {
    instance.plainClient = plainClient;
  }

  public static void injectOpsInitializer(WeltaViaApplication instance,
      AppOpsInitializer opsInitializer) {
    instance.opsInitializer = opsInitializer;
  }
}

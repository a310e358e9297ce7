/*
 * Hands Dagger a SystemApi created by NetworkModule.systemApi from the Retrofit that the stored
 * provider yields. The lookup and the module call run again on every get().
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.SystemApi;

public final class NetworkModule_SystemApiFactory implements Factory<SystemApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_SystemApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemApi get() {
    return systemApi(retrofitProvider.get());
  }

  public static NetworkModule_SystemApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_SystemApiFactory(retrofitProvider);
  }

  public static SystemApi systemApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.systemApi(retrofit));
  }
}

/*
 * Provides a DanmakuApi by resolving Retrofit through the one stored provider and passing it to
 * NetworkModule.danmakuApi. No instance is kept between get() calls.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.DanmakuApi;

public final class NetworkModule_DanmakuApiFactory implements Factory<DanmakuApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_DanmakuApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DanmakuApi get() {
    return danmakuApi(retrofitProvider.get());
  }

  public static NetworkModule_DanmakuApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_DanmakuApiFactory(retrofitProvider);
  }

  public static DanmakuApi danmakuApi(Retrofit retrofit) {
    // A null DanmakuApi from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.danmakuApi(retrofit));
  }
}

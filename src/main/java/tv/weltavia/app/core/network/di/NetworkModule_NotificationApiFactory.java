/*
 * Gives Dagger a NotificationApi built by NetworkModule.notificationApi from the Retrofit instance
 * resolved through the stored provider. Because nothing is cached, each get() makes a new module
 * call.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.NotificationApi;

public final class NetworkModule_NotificationApiFactory implements Factory<NotificationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_NotificationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NotificationApi get() {
    return notificationApi(retrofitProvider.get());
  }

  public static NetworkModule_NotificationApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_NotificationApiFactory(retrofitProvider);
  }

  public static NotificationApi notificationApi(Retrofit retrofit) {
    // A null module result becomes a NullPointerException here, so injected NotificationApi values
    // are never null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.notificationApi(retrofit));
  }
}

/*
 * Creates DefaultNotificationRepository for Dagger from one NotificationApi provider held in a
 * final field. create() and the public constructor build the same factory. get() resolves the API
 * from the provider and passes it to newInstance, which calls the repository constructor and gives
 * a new object per call.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.NotificationApi;

public final class DefaultNotificationRepository_Factory implements Factory<DefaultNotificationRepository> {
  private final Provider<NotificationApi> apiProvider;

  public DefaultNotificationRepository_Factory(Provider<NotificationApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultNotificationRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultNotificationRepository_Factory create(
      Provider<NotificationApi> apiProvider) {
    return new DefaultNotificationRepository_Factory(apiProvider);
  }

  public static DefaultNotificationRepository newInstance(NotificationApi api) {
    return new DefaultNotificationRepository(api);
  }
}

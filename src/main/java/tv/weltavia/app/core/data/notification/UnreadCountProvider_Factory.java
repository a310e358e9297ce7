/*
 * Builds UnreadCountProvider for Dagger from the notification repository, the auth repository and
 * a CoroutineScope. get resolves the three providers and passes them to the constructor through
 * newInstance. Each get call yields a new UnreadCountProvider, so any single shared instance must
 * come from scoping around this factory.
 */
package tv.weltavia.app.core.data.notification;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.data.repository.NotificationRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class UnreadCountProvider_Factory implements Factory<UnreadCountProvider> {
  private final Provider<NotificationRepository> notificationsProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public UnreadCountProvider_Factory(Provider<NotificationRepository> notificationsProvider,
      Provider<AuthRepository> authProvider, Provider<CoroutineScope> scopeProvider) {
    this.notificationsProvider = notificationsProvider;
    this.authProvider = authProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public UnreadCountProvider get() {
    return newInstance(notificationsProvider.get(), authProvider.get(), scopeProvider.get());
  }

  /**
   * Keeps the providers unresolved; nothing is looked up until get.
   */
  public static UnreadCountProvider_Factory create(
      Provider<NotificationRepository> notificationsProvider, Provider<AuthRepository> authProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new UnreadCountProvider_Factory(notificationsProvider, authProvider, scopeProvider);
  }

  /**
   * Direct constructor path for callers that already hold the three dependencies, with arguments
   * in the same order as get resolves them.
   */
  public static UnreadCountProvider newInstance(NotificationRepository notifications,
      AuthRepository auth, CoroutineScope scope) {
    return new UnreadCountProvider(notifications, auth, scope);
  }
}

/*
 * Builds NotificationsViewModel objects from providers of a NotificationRepository, an
 * UnreadCountProvider and an AuthRepository. Dagger calls create() once to keep the providers, and
 * each get() call reads all three and hands them to newInstance, which passes them to the
 * constructor.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.repository.NotificationRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<NotificationRepository> repoProvider;

  private final Provider<UnreadCountProvider> unreadProvider;

  private final Provider<AuthRepository> authProvider;

  public NotificationsViewModel_Factory(Provider<NotificationRepository> repoProvider,
      Provider<UnreadCountProvider> unreadProvider, Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.unreadProvider = unreadProvider;
    this.authProvider = authProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // The order here is repository, unread count, then auth, which differs from the feedback
    // factories, so the arguments must follow this class's constructor. Each call builds a new
    // view model, and the dependencies are shared only as their providers' scopes allow.
    return newInstance(repoProvider.get(), unreadProvider.get(), authProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<NotificationRepository> repoProvider,
      Provider<UnreadCountProvider> unreadProvider, Provider<AuthRepository> authProvider) {
    return new NotificationsViewModel_Factory(repoProvider, unreadProvider, authProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model directly, without
   * providers.
   */
  public static NotificationsViewModel newInstance(NotificationRepository repo,
      UnreadCountProvider unreadProvider, AuthRepository auth) {
    return new NotificationsViewModel(repo, unreadProvider, auth);
  }
}

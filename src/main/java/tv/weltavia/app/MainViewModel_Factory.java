/*
 * Builds MainViewModel from three providers: get pulls one value from each provider and hands
 * them, in a fixed order, to the static constructor helper.
 */
package tv.weltavia.app;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.ops.CrashRecorder;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<UnreadCountProvider> unreadProvider;

  private final Provider<CrashRecorder> crashRecorderProvider;

  public MainViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<UnreadCountProvider> unreadProvider,
      Provider<CrashRecorder> crashRecorderProvider) {
    this.authProvider = authProvider;
    this.unreadProvider = unreadProvider;
    this.crashRecorderProvider = crashRecorderProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call asks every provider anew, so whether the three dependencies are shared or newly
    // made depends on how those providers are scoped.
    return newInstance(authProvider.get(), unreadProvider.get(), crashRecorderProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<UnreadCountProvider> unreadProvider,
      Provider<CrashRecorder> crashRecorderProvider) {
    return new MainViewModel_Factory(authProvider, unreadProvider, crashRecorderProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the view model without providers;
   * get delegates here.
   */
  public static MainViewModel newInstance(AuthRepository auth, UnreadCountProvider unread,
      CrashRecorder crashRecorder) {
    return new MainViewModel(auth, unread, crashRecorder);
  }
}

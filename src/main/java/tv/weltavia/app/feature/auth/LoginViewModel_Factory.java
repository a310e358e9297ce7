/*
 * Supplies LoginViewModel objects from four providers: auth repository, session store, login
 * notice center and tracker. create stores the providers untouched. get resolves each one once per
 * call, in constructor order, and newInstance builds the view model from the resolved values.
 */
package tv.weltavia.app.feature.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.data.session.SessionStore;
import tv.weltavia.app.core.tracking.Tracker;

// Factory mirrors the Hilt-generated provider for LoginViewModel.
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<LoginNoticeCenter> noticeProvider;

  /**
   * Typed as Tracker rather than AppTracker, so whatever Tracker binding the graph holds is the
   * one injected.
   */
  private final Provider<Tracker> trackerProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<LoginNoticeCenter> noticeProvider, Provider<Tracker> trackerProvider) {
    this.authProvider = authProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.noticeProvider = noticeProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call queries all four providers again and builds a new view model. Sharing of the
    // injected objects rests entirely on provider scoping.
    return newInstance(authProvider.get(), sessionStoreProvider.get(), noticeProvider.get(), trackerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<LoginNoticeCenter> noticeProvider, Provider<Tracker> trackerProvider) {
    return new LoginViewModel_Factory(authProvider, sessionStoreProvider, noticeProvider, trackerProvider);
  }

  public static LoginViewModel newInstance(AuthRepository auth, SessionStore sessionStore,
      LoginNoticeCenter noticeCenter, Tracker tracker) {
    return new LoginViewModel(auth, sessionStore, noticeCenter, tracker);
  }
}

/*
 * Supplies LoginNoticeCenter objects built from an AuthRepository and a CoroutineScope. create
 * keeps the two providers unresolved, and get resolves both on each call before handing them to
 * newInstance.
 */
package tv.weltavia.app.feature.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.weltavia.app.core.data.session.AuthRepository;

// Factory mirrors the Hilt-generated provider for LoginNoticeCenter.
public final class LoginNoticeCenter_Factory implements Factory<LoginNoticeCenter> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public LoginNoticeCenter_Factory(Provider<AuthRepository> authProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.authProvider = authProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LoginNoticeCenter get() {
    // Both providers are queried on every call, so each get yields a new LoginNoticeCenter even
    // when the repository and scope come back as shared objects.
    return newInstance(authProvider.get(), scopeProvider.get());
  }

  public static LoginNoticeCenter_Factory create(Provider<AuthRepository> authProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new LoginNoticeCenter_Factory(authProvider, scopeProvider);
  }

  public static LoginNoticeCenter newInstance(AuthRepository auth, CoroutineScope scope) {
    return new LoginNoticeCenter(auth, scope);
  }
}

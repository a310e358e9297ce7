/*
 * Supplies LoginNoticeStartupExtension objects that wrap a LoginNoticeCenter. get resolves the
 * center provider on each call and passes it to newInstance, and create only stores that provider.
 */
package tv.weltavia.app.feature.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory mirrors the Hilt-generated provider for LoginNoticeStartupExtension.
public final class LoginNoticeStartupExtension_Factory implements Factory<LoginNoticeStartupExtension> {
  private final Provider<LoginNoticeCenter> centerProvider;

  public LoginNoticeStartupExtension_Factory(Provider<LoginNoticeCenter> centerProvider) {
    this.centerProvider = centerProvider;
  }

  @Override
  public LoginNoticeStartupExtension get() {
    // No caching happens here. Whether several extensions share one LoginNoticeCenter depends only
    // on how the center provider is scoped.
    return newInstance(centerProvider.get());
  }

  public static LoginNoticeStartupExtension_Factory create(Provider<LoginNoticeCenter> centerProvider) {
    return new LoginNoticeStartupExtension_Factory(centerProvider);
  }

  public static LoginNoticeStartupExtension newInstance(LoginNoticeCenter center) {
    return new LoginNoticeStartupExtension(center);
  }
}

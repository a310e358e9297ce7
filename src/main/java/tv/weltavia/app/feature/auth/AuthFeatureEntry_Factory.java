/*
 * Supplies AuthFeatureEntry objects, which need no dependencies. The factory itself is one shared
 * instance held by InstanceHolder, but get and newInstance each construct a fresh entry.
 */
package tv.weltavia.app.feature.auth;

import dagger.internal.Factory;

// Factory mirrors the Hilt-generated provider for AuthFeatureEntry.
public final class AuthFeatureEntry_Factory implements Factory<AuthFeatureEntry> {
  @Override
  public AuthFeatureEntry get() {
    return newInstance();
  }

  public static AuthFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthFeatureEntry newInstance() {
    return new AuthFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final AuthFeatureEntry_Factory INSTANCE = new AuthFeatureEntry_Factory();
  }
}

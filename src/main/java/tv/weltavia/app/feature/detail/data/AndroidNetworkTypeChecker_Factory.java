/*
 * Supplies AndroidNetworkTypeChecker instances by reading a Context from the held provider on each
 * get() and passing it to newInstance, which constructs a fresh checker every time.
 */
package tv.weltavia.app.feature.detail.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidNetworkTypeChecker_Factory implements Factory<AndroidNetworkTypeChecker> {
  private final Provider<Context> contextProvider;

  public AndroidNetworkTypeChecker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidNetworkTypeChecker get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidNetworkTypeChecker_Factory create(Provider<Context> contextProvider) {
    return new AndroidNetworkTypeChecker_Factory(contextProvider);
  }

  /**
   * Builds a checker directly from a Context, without going through any provider.
   */
  public static AndroidNetworkTypeChecker newInstance(Context context) {
    return new AndroidNetworkTypeChecker(context);
  }
}

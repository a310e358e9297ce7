/*
 * Supplies a UrlResolver by resolving the HostSelector provider in get() and passing the selector
 * to NetworkModule.urlResolver. The selector is resolved eagerly, and a new module call happens on
 * every get().
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.weltavia.app.core.network.UrlResolver;
import tv.weltavia.app.core.network.host.HostSelector;

public final class NetworkModule_UrlResolverFactory implements Factory<UrlResolver> {
  private final Provider<HostSelector> selectorProvider;

  public NetworkModule_UrlResolverFactory(Provider<HostSelector> selectorProvider) {
    this.selectorProvider = selectorProvider;
  }

  @Override
  public UrlResolver get() {
    return urlResolver(selectorProvider.get());
  }

  public static NetworkModule_UrlResolverFactory create(Provider<HostSelector> selectorProvider) {
    return new NetworkModule_UrlResolverFactory(selectorProvider);
  }

  public static UrlResolver urlResolver(HostSelector selector) {
    // A null resolver from the module is rejected with a NullPointerException, so injection fails
    // at this point.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.urlResolver(selector));
  }
}

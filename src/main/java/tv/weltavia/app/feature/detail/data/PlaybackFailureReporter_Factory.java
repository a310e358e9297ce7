/*
 * Builds PlaybackFailureReporter objects from three injected dependencies: an OkHttpClient, a
 * UrlResolver and a CoroutineScope. Each get() call asks every provider once, in that order, and
 * passes the results positionally to newInstance, which constructs a new reporter.
 */
package tv.weltavia.app.feature.detail.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.network.UrlResolver;

public final class PlaybackFailureReporter_Factory implements Factory<PlaybackFailureReporter> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<UrlResolver> resolverProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * The constructor and create only keep the providers, so nothing is resolved until get() is
   * called.
   */
  public PlaybackFailureReporter_Factory(Provider<OkHttpClient> clientProvider,
      Provider<UrlResolver> resolverProvider, Provider<CoroutineScope> scopeProvider) {
    this.clientProvider = clientProvider;
    this.resolverProvider = resolverProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PlaybackFailureReporter get() {
    return newInstance(clientProvider.get(), resolverProvider.get(), scopeProvider.get());
  }

  public static PlaybackFailureReporter_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<UrlResolver> resolverProvider, Provider<CoroutineScope> scopeProvider) {
    return new PlaybackFailureReporter_Factory(clientProvider, resolverProvider, scopeProvider);
  }

  /**
   * Callable directly with ready-made dependencies, skipping the providers.
   */
  public static PlaybackFailureReporter newInstance(OkHttpClient client, UrlResolver resolver,
      CoroutineScope scope) {
    return new PlaybackFailureReporter(client, resolver, scope);
  }
}

/*
 * Builds ExoPlayerControllerFactory objects: create wraps a Context provider and an OkHttpClient
 * provider without resolving them, get resolves both and hands them to newInstance, and
 * newInstance calls the constructor directly with values already in hand.
 */
package tv.weltavia.app.core.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

// Factory mirrors the Hilt-generated provider for ExoPlayerControllerFactory.
public final class ExoPlayerControllerFactory_Factory implements Factory<ExoPlayerControllerFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public ExoPlayerControllerFactory_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public ExoPlayerControllerFactory get() {
    // Each call asks both providers again and always constructs a new controller factory; whether
    // the context and client are shared depends on how those providers are scoped.
    return newInstance(contextProvider.get(), httpClientProvider.get());
  }

  public static ExoPlayerControllerFactory_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new ExoPlayerControllerFactory_Factory(contextProvider, httpClientProvider);
  }

  public static ExoPlayerControllerFactory newInstance(Context context, OkHttpClient httpClient) {
    return new ExoPlayerControllerFactory(context, httpClient);
  }
}

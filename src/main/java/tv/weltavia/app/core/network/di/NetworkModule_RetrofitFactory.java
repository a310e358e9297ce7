/*
 * Dagger factory that builds Retrofit by passing the OkHttpClient and Json taken from its two
 * providers to NetworkModule.retrofit. Unlike the Json factory, create returns a new instance each
 * time, holding the providers it was given.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies Retrofit from NetworkModule.retrofit, built on the API client and the shared Json; every
 * NetworkModule_*ApiFactory takes it as input.
 */
public final class NetworkModule_RetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_RetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read again on every get, client first, then json.
    return retrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_RetrofitFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_RetrofitFactory(clientProvider, jsonProvider);
  }

  /**
   * Static entry for callers that already hold both inputs; checkNotNullFromProvides throws if the
   * module returns null.
   */
  public static Retrofit retrofit(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.retrofit(client, json));
  }
}

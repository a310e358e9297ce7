/*
 * Hands Dagger a ComplaintApi produced by NetworkModule.complaintApi from the Retrofit that the
 * stored provider yields. Each get() repeats both the lookup and the module call.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.ComplaintApi;

public final class NetworkModule_ComplaintApiFactory implements Factory<ComplaintApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ComplaintApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ComplaintApi get() {
    return complaintApi(retrofitProvider.get());
  }

  public static NetworkModule_ComplaintApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ComplaintApiFactory(retrofitProvider);
  }

  public static ComplaintApi complaintApi(Retrofit retrofit) {
    // If the module method returns null, this throws a NullPointerException instead of returning
    // it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.complaintApi(retrofit));
  }
}

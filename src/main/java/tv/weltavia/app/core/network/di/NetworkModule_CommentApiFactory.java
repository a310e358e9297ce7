/*
 * Supplies a CommentApi by taking Retrofit from the stored provider on each get() and passing it
 * to NetworkModule.commentApi. The factory keeps no result between calls.
 */
package tv.weltavia.app.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.weltavia.app.core.network.api.CommentApi;

public final class NetworkModule_CommentApiFactory implements Factory<CommentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_CommentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CommentApi get() {
    return commentApi(retrofitProvider.get());
  }

  public static NetworkModule_CommentApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_CommentApiFactory(retrofitProvider);
  }

  public static CommentApi commentApi(Retrofit retrofit) {
    // checkNotNullFromProvides converts a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.commentApi(retrofit));
  }
}

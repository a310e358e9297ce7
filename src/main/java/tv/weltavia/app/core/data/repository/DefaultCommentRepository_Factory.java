/*
 * Supplies DefaultCommentRepository to Dagger from a single CommentApi provider. Each get() call
 * asks the provider for the API and builds a new repository via newInstance. Callers can also use
 * newInstance directly to construct a repository without a provider.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.CommentApi;

public final class DefaultCommentRepository_Factory implements Factory<DefaultCommentRepository> {
  private final Provider<CommentApi> apiProvider;

  public DefaultCommentRepository_Factory(Provider<CommentApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultCommentRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultCommentRepository_Factory create(Provider<CommentApi> apiProvider) {
    return new DefaultCommentRepository_Factory(apiProvider);
  }

  public static DefaultCommentRepository newInstance(CommentApi api) {
    return new DefaultCommentRepository(api);
  }
}

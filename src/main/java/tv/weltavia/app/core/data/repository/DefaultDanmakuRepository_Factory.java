/*
 * Builds DefaultDanmakuRepository for Dagger around one DanmakuApi provider. The provider is read
 * only when get() runs, never in the constructor. Each get() yields a new repository made by
 * newInstance, the same path a caller that already has an API instance can use directly.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.DanmakuApi;

public final class DefaultDanmakuRepository_Factory implements Factory<DefaultDanmakuRepository> {
  private final Provider<DanmakuApi> apiProvider;

  public DefaultDanmakuRepository_Factory(Provider<DanmakuApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultDanmakuRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultDanmakuRepository_Factory create(Provider<DanmakuApi> apiProvider) {
    return new DefaultDanmakuRepository_Factory(apiProvider);
  }

  public static DefaultDanmakuRepository newInstance(DanmakuApi api) {
    return new DefaultDanmakuRepository(api);
  }
}

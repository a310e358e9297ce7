/*
 * Provides DefaultComplaintRepository to Dagger, wrapping one ComplaintApi provider. create()
 * stores the provider in a new factory. get() resolves the API at call time, not when the factory
 * is built, and constructs a fresh repository through newInstance on each call.
 */
package tv.weltavia.app.core.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.network.api.ComplaintApi;

public final class DefaultComplaintRepository_Factory implements Factory<DefaultComplaintRepository> {
  private final Provider<ComplaintApi> apiProvider;

  public DefaultComplaintRepository_Factory(Provider<ComplaintApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DefaultComplaintRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DefaultComplaintRepository_Factory create(Provider<ComplaintApi> apiProvider) {
    return new DefaultComplaintRepository_Factory(apiProvider);
  }

  public static DefaultComplaintRepository newInstance(ComplaintApi api) {
    return new DefaultComplaintRepository(api);
  }
}

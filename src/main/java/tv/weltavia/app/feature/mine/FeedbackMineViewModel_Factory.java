/*
 * Builds FeedbackMineViewModel objects from a ComplaintRepository provider and an AuthRepository
 * provider. Unlike the feedback detail and form factories, it takes no SavedStateHandle. create()
 * stores both providers, and get() reads them on each call and passes the values to newInstance.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.ComplaintRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class FeedbackMineViewModel_Factory implements Factory<FeedbackMineViewModel> {
  private final Provider<ComplaintRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public FeedbackMineViewModel_Factory(Provider<ComplaintRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public FeedbackMineViewModel get() {
    // Each call builds a new view model; whether the repositories are shared depends on how their
    // providers are scoped.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static FeedbackMineViewModel_Factory create(Provider<ComplaintRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    return new FeedbackMineViewModel_Factory(repoProvider, authProvider);
  }

  public static FeedbackMineViewModel newInstance(ComplaintRepository repo, AuthRepository auth) {
    return new FeedbackMineViewModel(repo, auth);
  }
}

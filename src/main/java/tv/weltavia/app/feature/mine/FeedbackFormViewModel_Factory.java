/*
 * Builds FeedbackFormViewModel objects for the Dagger graph from providers of a SavedStateHandle,
 * a ComplaintRepository and an AuthRepository. create() wraps the providers once, and each get()
 * call reads all three and hands them to newInstance.
 */
package tv.weltavia.app.feature.mine;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.ComplaintRepository;
import tv.weltavia.app.core.data.session.AuthRepository;

public final class FeedbackFormViewModel_Factory implements Factory<FeedbackFormViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<ComplaintRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public FeedbackFormViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<ComplaintRepository> repoProvider, Provider<AuthRepository> authProvider) {
    this.savedStateProvider = savedStateProvider;
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public FeedbackFormViewModel get() {
    // Every call asks each provider again and constructs a new view model, so the sharing of the
    // repositories follows their provider scopes.
    return newInstance(savedStateProvider.get(), repoProvider.get(), authProvider.get());
  }

  public static FeedbackFormViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<ComplaintRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new FeedbackFormViewModel_Factory(savedStateProvider, repoProvider, authProvider);
  }

  /**
   * Lets a caller that already holds the dependencies build the view model directly; the
   * constructor takes them in this order.
   */
  public static FeedbackFormViewModel newInstance(SavedStateHandle savedState,
      ComplaintRepository repo, AuthRepository auth) {
    return new FeedbackFormViewModel(savedState, repo, auth);
  }
}

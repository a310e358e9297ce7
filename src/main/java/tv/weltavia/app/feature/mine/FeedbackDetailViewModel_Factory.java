/*
 * Builds FeedbackDetailViewModel objects for the Dagger graph from three providers: a
 * SavedStateHandle, a ComplaintRepository and an UnreadCountProvider. Dagger wires the providers
 * in once through create(), and each get() call then asks them for values and passes those to
 * newInstance.
 */
package tv.weltavia.app.feature.mine;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.repository.ComplaintRepository;

public final class FeedbackDetailViewModel_Factory implements Factory<FeedbackDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<ComplaintRepository> repoProvider;

  private final Provider<UnreadCountProvider> unreadProvider;

  public FeedbackDetailViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<ComplaintRepository> repoProvider, Provider<UnreadCountProvider> unreadProvider) {
    this.savedStateProvider = savedStateProvider;
    this.repoProvider = repoProvider;
    this.unreadProvider = unreadProvider;
  }

  @Override
  public FeedbackDetailViewModel get() {
    // Each call asks all three providers again and builds a new view model, so whether the
    // repository and unread counter are shared between view models depends on how those providers
    // are scoped.
    return newInstance(savedStateProvider.get(), repoProvider.get(), unreadProvider.get());
  }

  public static FeedbackDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider, Provider<ComplaintRepository> repoProvider,
      Provider<UnreadCountProvider> unreadProvider) {
    return new FeedbackDetailViewModel_Factory(savedStateProvider, repoProvider, unreadProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies skip the providers; the arguments go
   * to the constructor in the same order.
   */
  public static FeedbackDetailViewModel newInstance(SavedStateHandle savedState,
      ComplaintRepository repo, UnreadCountProvider unreadProvider) {
    return new FeedbackDetailViewModel(savedState, repo, unreadProvider);
  }
}

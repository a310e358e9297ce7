/*
 * Builds a CommentsViewModel from four dependencies: a SavedStateHandle, the comment repository,
 * the auth repository and a detail tracker. The factory holds one provider for each. get()
 * resolves all four and hands them to newInstance, which calls the constructor in the same order.
 */
package tv.weltavia.app.feature.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.repository.CommentRepository;
import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.feature.detail.data.DetailTracker;

public final class CommentsViewModel_Factory implements Factory<CommentsViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<CommentRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<DetailTracker> trackerProvider;

  public CommentsViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<CommentRepository> repoProvider, Provider<AuthRepository> authProvider,
      Provider<DetailTracker> trackerProvider) {
    this.savedStateProvider = savedStateProvider;
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public CommentsViewModel get() {
    // Each call queries all four providers again, left to right, and returns a new view model;
    // nothing is cached in the factory.
    return newInstance(savedStateProvider.get(), repoProvider.get(), authProvider.get(), trackerProvider.get());
  }

  public static CommentsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider, Provider<CommentRepository> repoProvider,
      Provider<AuthRepository> authProvider, Provider<DetailTracker> trackerProvider) {
    return new CommentsViewModel_Factory(savedStateProvider, repoProvider, authProvider, trackerProvider);
  }

  /**
   * Arguments are passed straight through by position, so this parameter order must stay aligned
   * with CommentsViewModel's constructor.
   */
  public static CommentsViewModel newInstance(SavedStateHandle savedState, CommentRepository repo,
      AuthRepository auth, DetailTracker tracker) {
    return new CommentsViewModel(savedState, repo, auth, tracker);
  }
}

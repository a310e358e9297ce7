/*
 * Maps each repository and session interface to its implementation in the singleton component.
 * @Binds methods are abstract and create nothing themselves: Dagger supplies the implementation
 * wherever the interface is injected, and whether one instance is shared depends on the
 * implementation's own scope. SessionManager is bound twice, to AuthRepository and
 * AuthSessionBridge; every other interface is paired with its Default class.
 */
package tv.weltavia.app.core.data.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import tv.weltavia.app.core.data.repository.CollectionRepository
import tv.weltavia.app.core.data.repository.CommentRepository
import tv.weltavia.app.core.data.repository.ComplaintRepository
import tv.weltavia.app.core.data.repository.DanmakuRepository
import tv.weltavia.app.core.data.repository.DefaultCollectionRepository
import tv.weltavia.app.core.data.repository.DefaultCommentRepository
import tv.weltavia.app.core.data.repository.DefaultComplaintRepository
import tv.weltavia.app.core.data.repository.DefaultDanmakuRepository
import tv.weltavia.app.core.data.repository.DefaultMovieRepository
import tv.weltavia.app.core.data.repository.DefaultNotificationRepository
import tv.weltavia.app.core.data.repository.DefaultSearchRepository
import tv.weltavia.app.core.data.repository.DefaultSiteConfigRepository
import tv.weltavia.app.core.data.repository.DefaultTaxonomyRepository
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.NotificationRepository
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.repository.TaxonomyRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.session.SessionManager
import tv.weltavia.app.core.network.AuthSessionBridge

/** Binds each data implementation to the interface its callers ask for. */
@Module
@InstallIn(SingletonComponent::class)
abstract class DataBindsModule {
    /** One SessionManager serves both the app (AuthRepository) and the interceptors (AuthSessionBridge). */
    @Binds
    abstract fun authRepository(impl: SessionManager): AuthRepository

    @Binds
    abstract fun authSessionBridge(impl: SessionManager): AuthSessionBridge

    /**
     * To swap an implementation, change only this parameter type; every place that injects
     * MovieRepository follows.
     */
    @Binds
    abstract fun movieRepository(impl: DefaultMovieRepository): MovieRepository

    @Binds
    abstract fun searchRepository(impl: DefaultSearchRepository): SearchRepository

    @Binds
    abstract fun taxonomyRepository(impl: DefaultTaxonomyRepository): TaxonomyRepository

    @Binds
    abstract fun siteConfigRepository(impl: DefaultSiteConfigRepository): SiteConfigRepository

    @Binds
    abstract fun collectionRepository(impl: DefaultCollectionRepository): CollectionRepository

    @Binds
    abstract fun commentRepository(impl: DefaultCommentRepository): CommentRepository

    @Binds
    abstract fun complaintRepository(impl: DefaultComplaintRepository): ComplaintRepository

    @Binds
    abstract fun danmakuRepository(impl: DefaultDanmakuRepository): DanmakuRepository

    /**
     * Each injected interface needs exactly one binding like these, because Dagger rejects two
     * bindings for the same interface.
     */
    @Binds
    abstract fun notificationRepository(impl: DefaultNotificationRepository): NotificationRepository
}

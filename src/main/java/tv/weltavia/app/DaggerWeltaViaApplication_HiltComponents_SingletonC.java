/*
 * Wires the app's object graph. A singleton-level component holds memoized providers for
 * configuration, HTTP clients, Retrofit APIs, DataStore-backed stores, session state and startup
 * services, and child components for retained activities, activities, fragments, views, services
 * and ViewModels reach those singletons through references to their parents. At each level a
 * SwitchingProvider turns an integer id into one constructor or factory call, and at singleton
 * level each provider is wrapped in DoubleCheck so its object is created once, on first get.
 * Components are built from the outside in, starting with Builder, which needs an
 * ApplicationContextModule. ViewModels are found through class-keyed maps whose providers build a
 * new instance on every get.
 */
package tv.weltavia.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import tv.weltavia.app.core.catalog.CatalogViewModel;
import tv.weltavia.app.core.catalog.CatalogViewModel_HiltModules;
import tv.weltavia.app.core.catalog.CatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.core.catalog.CatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.core.common.DispatchersModule_ApplicationScopeFactory;
import tv.weltavia.app.core.common.DispatchersModule_DefaultDispatcherFactory;
import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.di.DataProvidesModule_SessionDataStoreFactory;
import tv.weltavia.app.core.data.di.DataProvidesModule_SessionStoreFactory;
import tv.weltavia.app.core.data.notification.UnreadCountProvider;
import tv.weltavia.app.core.data.ops.AppOpsInitializer;
import tv.weltavia.app.core.data.ops.ChannelResolver;
import tv.weltavia.app.core.data.ops.CrashRecorder;
import tv.weltavia.app.core.data.ops.ErrorReportQueue;
import tv.weltavia.app.core.data.ops.ErrorReportUploader;
import tv.weltavia.app.core.data.ops.LayerPolicy;
import tv.weltavia.app.core.data.ops.OpsModule_CrashRecorderFactory;
import tv.weltavia.app.core.data.ops.OpsModule_ErrorReportQueueFactory;
import tv.weltavia.app.core.data.ops.OpsModule_ErrorReportUploaderFactory;
import tv.weltavia.app.core.data.ops.OpsModule_LayerPolicyFactory;
import tv.weltavia.app.core.data.playback.DataStoreDanmakuPreferences;
import tv.weltavia.app.core.data.playback.DataStoreLocalWatchProgressStore;
import tv.weltavia.app.core.data.repository.DefaultCollectionRepository;
import tv.weltavia.app.core.data.repository.DefaultCommentRepository;
import tv.weltavia.app.core.data.repository.DefaultComplaintRepository;
import tv.weltavia.app.core.data.repository.DefaultDanmakuRepository;
import tv.weltavia.app.core.data.repository.DefaultMovieRepository;
import tv.weltavia.app.core.data.repository.DefaultNotificationRepository;
import tv.weltavia.app.core.data.repository.DefaultSearchRepository;
import tv.weltavia.app.core.data.repository.DefaultSiteConfigRepository;
import tv.weltavia.app.core.data.repository.DefaultTaxonomyRepository;
import tv.weltavia.app.core.data.session.SessionManager;
import tv.weltavia.app.core.data.session.SessionStore;
import tv.weltavia.app.core.data.settings.DataStorePlaybackPreferencesRepository;
import tv.weltavia.app.core.data.startup.AppStartup;
import tv.weltavia.app.core.data.startup.StartupExtension;
import tv.weltavia.app.core.navigation.FeatureEntry;
import tv.weltavia.app.core.network.UrlResolver;
import tv.weltavia.app.core.network.api.AuthApi;
import tv.weltavia.app.core.network.api.CollectionApi;
import tv.weltavia.app.core.network.api.CommentApi;
import tv.weltavia.app.core.network.api.ComplaintApi;
import tv.weltavia.app.core.network.api.DanmakuApi;
import tv.weltavia.app.core.network.api.MovieApi;
import tv.weltavia.app.core.network.api.NotificationApi;
import tv.weltavia.app.core.network.api.SearchApi;
import tv.weltavia.app.core.network.api.SystemApi;
import tv.weltavia.app.core.network.api.TaxonomyApi;
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository;
import tv.weltavia.app.core.network.di.NetworkModule_ApiClientFactory;
import tv.weltavia.app.core.network.di.NetworkModule_AuthApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_BootstrapRepositoryFactory;
import tv.weltavia.app.core.network.di.NetworkModule_CollectionApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_CommentApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_ComplaintApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_DanmakuApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_HostSelectorFactory;
import tv.weltavia.app.core.network.di.NetworkModule_JsonFactory;
import tv.weltavia.app.core.network.di.NetworkModule_MovieApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_NotificationApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_PlainClientFactory;
import tv.weltavia.app.core.network.di.NetworkModule_RetrofitFactory;
import tv.weltavia.app.core.network.di.NetworkModule_SearchApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_SystemApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_TaxonomyApiFactory;
import tv.weltavia.app.core.network.di.NetworkModule_UrlResolverFactory;
import tv.weltavia.app.core.network.host.HostSelector;
import tv.weltavia.app.core.player.ExoPlayerControllerFactory;
import tv.weltavia.app.core.tracking.AppTracker;
import tv.weltavia.app.core.tracking.Tracker;
import tv.weltavia.app.core.tracking.TrackerStartup;
import tv.weltavia.app.di.AppModule_SiteConfigFactory;
import tv.weltavia.app.feature.auth.AuthFeatureEntry;
import tv.weltavia.app.feature.auth.LoginNoticeCenter;
import tv.weltavia.app.feature.auth.LoginNoticeStartupExtension;
import tv.weltavia.app.feature.auth.LoginViewModel;
import tv.weltavia.app.feature.auth.LoginViewModel_HiltModules;
import tv.weltavia.app.feature.auth.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.auth.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.collection.CollectionDetailViewModel;
import tv.weltavia.app.feature.collection.CollectionDetailViewModel_HiltModules;
import tv.weltavia.app.feature.collection.CollectionDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.collection.CollectionDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.collection.CollectionFeatureEntry;
import tv.weltavia.app.feature.collection.CollectionsViewModel;
import tv.weltavia.app.feature.collection.CollectionsViewModel_HiltModules;
import tv.weltavia.app.feature.collection.CollectionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.collection.CollectionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.detail.CommentsViewModel;
import tv.weltavia.app.feature.detail.CommentsViewModel_HiltModules;
import tv.weltavia.app.feature.detail.CommentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.detail.CommentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.detail.DetailFeatureEntry;
import tv.weltavia.app.feature.detail.DetailViewModel;
import tv.weltavia.app.feature.detail.DetailViewModel_HiltModules;
import tv.weltavia.app.feature.detail.DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.detail.DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.detail.data.AndroidNetworkTypeChecker;
import tv.weltavia.app.feature.detail.data.DetailTracker;
import tv.weltavia.app.feature.detail.data.PlaybackFailureReporter;
import tv.weltavia.app.feature.detail.logic.HistoryWriter;
import tv.weltavia.app.feature.home.HomeFeatureEntry;
import tv.weltavia.app.feature.home.HomeViewModel;
import tv.weltavia.app.feature.home.HomeViewModel_HiltModules;
import tv.weltavia.app.feature.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.library.BlockListViewModel;
import tv.weltavia.app.feature.library.BlockListViewModel_HiltModules;
import tv.weltavia.app.feature.library.BlockListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.library.BlockListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.library.LibraryFeatureEntry;
import tv.weltavia.app.feature.mine.FeedbackDetailViewModel;
import tv.weltavia.app.feature.mine.FeedbackDetailViewModel_HiltModules;
import tv.weltavia.app.feature.mine.FeedbackDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.FeedbackDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.mine.FeedbackFormViewModel;
import tv.weltavia.app.feature.mine.FeedbackFormViewModel_HiltModules;
import tv.weltavia.app.feature.mine.FeedbackFormViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.FeedbackFormViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.mine.FeedbackMineViewModel;
import tv.weltavia.app.feature.mine.FeedbackMineViewModel_HiltModules;
import tv.weltavia.app.feature.mine.FeedbackMineViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.FeedbackMineViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.mine.MineFeatureEntry;
import tv.weltavia.app.feature.mine.MineListViewModel;
import tv.weltavia.app.feature.mine.MineListViewModel_HiltModules;
import tv.weltavia.app.feature.mine.MineListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.MineListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.mine.MineViewModel;
import tv.weltavia.app.feature.mine.MineViewModel_HiltModules;
import tv.weltavia.app.feature.mine.MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.mine.NotificationsViewModel;
import tv.weltavia.app.feature.mine.NotificationsViewModel_HiltModules;
import tv.weltavia.app.feature.mine.NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.mine.NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.search.SearchFeatureEntry;
import tv.weltavia.app.feature.search.SearchHistoryStore;
import tv.weltavia.app.feature.search.SearchViewModel;
import tv.weltavia.app.feature.search.SearchViewModel_HiltModules;
import tv.weltavia.app.feature.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.settings.SettingsFeatureEntry;
import tv.weltavia.app.feature.settings.SettingsViewModel;
import tv.weltavia.app.feature.settings.SettingsViewModel_HiltModules;
import tv.weltavia.app.feature.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.settings.ops.OperationsStartupExtension;
import tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator;
import tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel;
import tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel_HiltModules;
import tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import tv.weltavia.app.feature.settings.update.AppUpdateManager;
import tv.weltavia.app.startup.StartupViewModel;
import tv.weltavia.app.startup.StartupViewModel_HiltModules;
import tv.weltavia.app.startup.StartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import tv.weltavia.app.startup.StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

/**
 * Entry point for the whole graph; the only way to get a singleton component is builder().build(),
 * and every other component here is reached from the SingletonCImpl that build() returns.
 */
public final class DaggerWeltaViaApplication_HiltComponents_SingletonC {
  /**
   * Private and empty so the class is never instantiated; it only serves as a namespace for the
   * static builder() method and the nested component classes.
   */
  private DaggerWeltaViaApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call, so two calls followed by build() give two independent
   * graphs, each with its own set of memoized singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the singleton component cannot create itself; the application context
   * taken from it feeds every Context parameter in the graph.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() refuses to proceed while
     * it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null immediately through Preconditions.checkNotNull, which throws
     * NullPointerException, so a bad argument fails here rather than at the first Context lookup
     * deep inside a provider.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Checks that the context module was set, throwing IllegalStateException otherwise, then
     * constructs SingletonCImpl, which only assigns providers; no service is instantiated until
     * something calls get.
     */
    public WeltaViaApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Holds one memoized provider per singleton-scoped type plus helper methods for unscoped types
   * that are rebuilt on every call; child components keep a reference to this object and read its
   * provider fields directly.
   */
  private static final class SingletonCImpl extends WeltaViaApplication_HiltComponents.SingletonC {
    /**
     * Kept so every provider that needs a Context can call
     * ApplicationContextModule_ProvideContextFactory.provideContext on it at get time.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to each SwitchingProvider, which reads the provider fields through it
     * when get runs rather than when it is constructed.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Site configuration appears as a dependency in most cases below, so in practice it is among
     * the first objects built; its case needs no other dependency.
     */
    private Provider<SiteConfig> siteConfigProvider;

    /**
     * The OkHttpClient built from SiteConfig alone; it is the base that apiClientProvider builds
     * on, and it is also used directly by the application, the tracker, update, bootstrap, failure
     * reporting, error upload and the player factory.
     */
    private Provider<OkHttpClient> plainClientProvider;

    private Provider<ErrorReportQueue> errorReportQueueProvider;

    /**
     * Preferences DataStore consumed only by SessionStore; memoizing it keeps one DataStore
     * instance for the session data.
     */
    private Provider<DataStore<Preferences>> sessionDataStoreProvider;

    /**
     * One shared coroutine scope on the default dispatcher; many singletons and startup extensions
     * take this same instance, so all their background work lives in it.
     */
    private Provider<CoroutineScope> applicationScopeProvider;

    private Provider<SessionStore> sessionStoreProvider;

    private Provider<CrashRecorder> crashRecorderProvider;

    /**
     * Declared as a DelegateFactory in initialize because SessionManager sits in a dependency
     * cycle with the HTTP stack; the real provider is attached later with setDelegate.
     */
    private Provider<SessionManager> sessionManagerProvider;

    private Provider<Json> jsonProvider;

    private Provider<HostSelector> hostSelectorProvider;

    /**
     * Second OkHttpClient, distinct from plainClientProvider: it is derived from the plain client
     * and also takes SiteConfig, SessionManager, HostSelector and Json, and it is the client
     * Retrofit is built on.
     */
    private Provider<OkHttpClient> apiClientProvider;

    /**
     * Single Retrofit instance shared by every API interface below, so all API calls go through
     * apiClientProvider's client and the shared Json instance.
     */
    private Provider<Retrofit> retrofitProvider;

    private Provider<AuthApi> authApiProvider;

    private Provider<AppOpsInitializer> appOpsInitializerProvider;

    private Provider<SystemApi> systemApiProvider;

    private Provider<DefaultSiteConfigRepository> defaultSiteConfigRepositoryProvider;

    private Provider<AppTracker> appTrackerProvider;

    private Provider<MovieApi> movieApiProvider;

    private Provider<SearchApi> searchApiProvider;

    private Provider<DefaultTaxonomyRepository> defaultTaxonomyRepositoryProvider;

    private Provider<TaxonomyApi> taxonomyApiProvider;

    private Provider<CollectionApi> collectionApiProvider;

    private Provider<CommentApi> commentApiProvider;

    private Provider<DanmakuApi> danmakuApiProvider;

    private Provider<DataStoreLocalWatchProgressStore> dataStoreLocalWatchProgressStoreProvider;

    private Provider<DataStorePlaybackPreferencesRepository> dataStorePlaybackPreferencesRepositoryProvider;

    private Provider<DataStoreDanmakuPreferences> dataStoreDanmakuPreferencesProvider;

    private Provider<HistoryWriter> historyWriterProvider;

    private Provider<PlaybackFailureReporter> playbackFailureReporterProvider;

    private Provider<ExoPlayerControllerFactory> exoPlayerControllerFactoryProvider;

    private Provider<ComplaintApi> complaintApiProvider;

    private Provider<NotificationApi> notificationApiProvider;

    /**
     * Named without the usual Provider suffix but holds the memoized UnreadCountProvider service
     * used by notification, feedback, home, mine and main ViewModels.
     */
    private Provider<UnreadCountProvider> unreadCountProvider;

    private Provider<LoginNoticeCenter> loginNoticeCenterProvider;

    private Provider<OpsOverlayCoordinator> opsOverlayCoordinatorProvider;

    private Provider<AppUpdateManager> appUpdateManagerProvider;

    private Provider<BootstrapRepository> bootstrapRepositoryProvider;

    private Provider<LayerPolicy> layerPolicyProvider;

    private Provider<SearchHistoryStore> searchHistoryStoreProvider;

    private Provider<AppStartup> appStartupProvider;

    private Provider<ErrorReportUploader> errorReportUploaderProvider;

    /**
     * Assigns the context module before initialize runs because some helper methods read it; the
     * two initialize methods only create providers, so constructing this component does not build
     * any service.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Unscoped: each call makes a new ChannelResolver from the application context; only the
     * AppOpsInitializer case calls it, and that case is memoized, so in practice one is created.
     */
    private ChannelResolver channelResolver() {
      return new ChannelResolver(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Built on demand whenever featureEntries() is called, giving a new entry each time while the
     * SiteConfig and HostSelector it holds are the shared singletons.
     */
    private SettingsFeatureEntry settingsFeatureEntry() {
      return new SettingsFeatureEntry(siteConfigProvider.get(), hostSelectorProvider.get());
    }

    /**
     * Unscoped: each call builds a new repository around the one shared MovieApi, so HistoryWriter
     * and every ViewModel that takes a movie repository gets its own wrapper object.
     */
    private DefaultMovieRepository defaultMovieRepository() {
      return new DefaultMovieRepository(movieApiProvider.get());
    }

    /**
     * Same pattern as defaultMovieRepository: a fresh wrapper per call over the memoized
     * SearchApi.
     */
    private DefaultSearchRepository defaultSearchRepository() {
      return new DefaultSearchRepository(searchApiProvider.get());
    }

    /**
     * Fresh wrapper per call over the memoized CollectionApi; CollectionsViewModel and
     * CollectionDetailViewModel each get their own.
     */
    private DefaultCollectionRepository defaultCollectionRepository() {
      return new DefaultCollectionRepository(collectionApiProvider.get());
    }

    /**
     * Fresh wrapper per call over the memoized CommentApi; only CommentsViewModel uses it.
     */
    private DefaultCommentRepository defaultCommentRepository() {
      return new DefaultCommentRepository(commentApiProvider.get());
    }

    /**
     * Fresh wrapper per call over the memoized DanmakuApi; only DetailViewModel uses it.
     */
    private DefaultDanmakuRepository defaultDanmakuRepository() {
      return new DefaultDanmakuRepository(danmakuApiProvider.get());
    }

    /**
     * Unscoped: each call asks the network module for a new UrlResolver built from the shared
     * HostSelector; PlaybackFailureReporter, DetailViewModel and SettingsViewModel each receive
     * their own.
     */
    private UrlResolver urlResolver() {
      return NetworkModule_UrlResolverFactory.urlResolver(hostSelectorProvider.get());
    }

    /**
     * Unscoped: a new checker per call, built from the application context; DetailViewModel is its
     * only caller.
     */
    private AndroidNetworkTypeChecker androidNetworkTypeChecker() {
      return new AndroidNetworkTypeChecker(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Fresh wrapper per call over the memoized ComplaintApi, used by the feedback ViewModels and
     * MineViewModel.
     */
    private DefaultComplaintRepository defaultComplaintRepository() {
      return new DefaultComplaintRepository(complaintApiProvider.get());
    }

    /**
     * Fresh wrapper per call over the memoized NotificationApi; UnreadCountProvider and
     * NotificationsViewModel each hold a different instance.
     */
    private DefaultNotificationRepository defaultNotificationRepository() {
      return new DefaultNotificationRepository(notificationApiProvider.get());
    }

    /**
     * New extension per call around the shared LoginNoticeCenter; it is one of the three members
     * of the startup extension set.
     */
    private LoginNoticeStartupExtension loginNoticeStartupExtension() {
      return new LoginNoticeStartupExtension(loginNoticeCenterProvider.get());
    }

    /**
     * New extension per call, but all six arguments are singletons or the application context, so
     * several instances would share the same uploader, update manager, layer policy, overlay
     * coordinator and scope.
     */
    private OperationsStartupExtension operationsStartupExtension() {
      return new OperationsStartupExtension(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), applicationScopeProvider.get(), errorReportUploaderProvider.get(), appUpdateManagerProvider.get(), layerPolicyProvider.get(), opsOverlayCoordinatorProvider.get());
    }

    /**
     * New extension per call wrapping the shared AppTracker; the third member of the startup
     * extension set.
     */
    private TrackerStartup trackerStartup() {
      return new TrackerStartup(appTrackerProvider.get());
    }

    /**
     * Assigns the first group of singleton providers; each is a DoubleCheck around a
     * SwitchingProvider, so the id passed here must match the case in SwitchingProvider.get that
     * builds that type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Example of the id mapping: siteConfigProvider uses id 1, and case 1 calls
      // AppModule_SiteConfigFactory.siteConfig(); the first get builds it, and later gets return
      // the cached object.
      this.siteConfigProvider = DoubleCheck.provider(new SwitchingProvider<SiteConfig>(singletonCImpl, 1));
      // Assigned after siteConfigProvider, though order is not required here: case 0 reads
      // siteConfigProvider from the component only when get runs, by which time all fields are
      // set.
      this.plainClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 0));
      this.errorReportQueueProvider = DoubleCheck.provider(new SwitchingProvider<ErrorReportQueue>(singletonCImpl, 4));
      this.sessionDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 6));
      this.applicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 7));
      // SessionStore (id 5) depends on the DataStore (id 6), the scope (id 7) and SiteConfig; all
      // three fields are assigned by the time any get can run.
      this.sessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionStore>(singletonCImpl, 5));
      this.crashRecorderProvider = DoubleCheck.provider(new SwitchingProvider<CrashRecorder>(singletonCImpl, 3));
      // An empty DelegateFactory stands in for SessionManager so that providers in the cycle can
      // reference this field before the real provider exists; calling get on it before setDelegate
      // would fail, which is why nothing is resolved during initialize.
      this.sessionManagerProvider = new DelegateFactory<>();
      this.jsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 13));
      // HostSelector (id 12) receives SessionManager as a Lazy, so building it does not force
      // SessionManager, which in turn would need the API client that needs this HostSelector.
      this.hostSelectorProvider = DoubleCheck.provider(new SwitchingProvider<HostSelector>(singletonCImpl, 12));
      // The API client (id 11) takes SessionManager eagerly; that works because SessionManager
      // only needs AuthApi lazily, so building the client does not loop back into Retrofit.
      this.apiClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 11));
      this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 10));
      // AuthApi (id 9) comes from the shared Retrofit (id 10); SessionManager reaches it only
      // through a Lazy handle, which closes the cycle without recursion.
      this.authApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthApi>(singletonCImpl, 9));
      // Completes the cycle: from here on, sessionManagerProvider.get() forwards to a memoized
      // SessionManager built by case 8, so every consumer sees the same instance.
      DelegateFactory.setDelegate(sessionManagerProvider, DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 8)));
      // AppOpsInitializer (id 2) pulls CrashRecorder, SessionStore, SessionManager and a
      // ChannelResolver when first built, which happens when the application is injected.
      this.appOpsInitializerProvider = DoubleCheck.provider(new SwitchingProvider<AppOpsInitializer>(singletonCImpl, 2));
      this.systemApiProvider = DoubleCheck.provider(new SwitchingProvider<SystemApi>(singletonCImpl, 16));
      this.defaultSiteConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DefaultSiteConfigRepository>(singletonCImpl, 15));
      // AppTracker (id 14) depends on DefaultSiteConfigRepository (id 15), which depends on
      // SystemApi (id 16) and so on Retrofit; the first tracker access therefore builds much of
      // the network stack.
      this.appTrackerProvider = DoubleCheck.provider(new SwitchingProvider<AppTracker>(singletonCImpl, 14));
      this.movieApiProvider = DoubleCheck.provider(new SwitchingProvider<MovieApi>(singletonCImpl, 17));
      this.searchApiProvider = DoubleCheck.provider(new SwitchingProvider<SearchApi>(singletonCImpl, 18));
      // Assigned before the repository that uses it; either order would work, because
      // DefaultTaxonomyRepository's case reads taxonomyApiProvider only at get time.
      this.taxonomyApiProvider = DoubleCheck.provider(new SwitchingProvider<TaxonomyApi>(singletonCImpl, 20));
      this.defaultTaxonomyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DefaultTaxonomyRepository>(singletonCImpl, 19));
      this.collectionApiProvider = DoubleCheck.provider(new SwitchingProvider<CollectionApi>(singletonCImpl, 21));
      this.commentApiProvider = DoubleCheck.provider(new SwitchingProvider<CommentApi>(singletonCImpl, 22));
      this.danmakuApiProvider = DoubleCheck.provider(new SwitchingProvider<DanmakuApi>(singletonCImpl, 23));
    }

    /**
     * Second group of singleton providers; it runs right after initialize in the constructor, and
     * providers in either group may depend on each other because all resolution is deferred to
     * get.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.dataStoreLocalWatchProgressStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStoreLocalWatchProgressStore>(singletonCImpl, 24));
      this.dataStorePlaybackPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DataStorePlaybackPreferencesRepository>(singletonCImpl, 25));
      this.dataStoreDanmakuPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<DataStoreDanmakuPreferences>(singletonCImpl, 26));
      // HistoryWriter is a singleton but gets its own DefaultMovieRepository instance from the
      // unscoped helper when it is first built.
      this.historyWriterProvider = DoubleCheck.provider(new SwitchingProvider<HistoryWriter>(singletonCImpl, 27));
      this.playbackFailureReporterProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackFailureReporter>(singletonCImpl, 28));
      this.exoPlayerControllerFactoryProvider = DoubleCheck.provider(new SwitchingProvider<ExoPlayerControllerFactory>(singletonCImpl, 29));
      this.complaintApiProvider = DoubleCheck.provider(new SwitchingProvider<ComplaintApi>(singletonCImpl, 30));
      this.notificationApiProvider = DoubleCheck.provider(new SwitchingProvider<NotificationApi>(singletonCImpl, 32));
      // The unread count service (id 31) needs NotificationApi (id 32) through an unscoped
      // repository plus SessionManager and the application scope.
      this.unreadCountProvider = DoubleCheck.provider(new SwitchingProvider<UnreadCountProvider>(singletonCImpl, 31));
      this.loginNoticeCenterProvider = DoubleCheck.provider(new SwitchingProvider<LoginNoticeCenter>(singletonCImpl, 33));
      // OpsOverlayCoordinator has no dependencies, yet it is memoized, so the settings, startup
      // and overlay ViewModels and the operations startup extension all share one coordinator.
      this.opsOverlayCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<OpsOverlayCoordinator>(singletonCImpl, 34));
      this.bootstrapRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BootstrapRepository>(singletonCImpl, 36));
      // AppUpdateManager (id 35) needs BootstrapRepository (id 36) along with the site config
      // repository, plain client and scope; all are singletons, so one update manager sees one
      // bootstrap repository.
      this.appUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateManager>(singletonCImpl, 35));
      this.layerPolicyProvider = DoubleCheck.provider(new SwitchingProvider<LayerPolicy>(singletonCImpl, 37));
      this.searchHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<SearchHistoryStore>(singletonCImpl, 38));
      this.appStartupProvider = DoubleCheck.provider(new SwitchingProvider<AppStartup>(singletonCImpl, 39));
      // Assigned last but needed only when operationsStartupExtension() runs, which happens when a
      // StartupViewModel is created, long after construction finishes.
      this.errorReportUploaderProvider = DoubleCheck.provider(new SwitchingProvider<ErrorReportUploader>(singletonCImpl, 40));
    }

    /**
     * Called by the application to fill its injected fields; it delegates to
     * injectWeltaViaApplication2 and discards the returned instance.
     */
    @Override
    public void injectWeltaViaApplication(WeltaViaApplication weltaViaApplication) {
      injectWeltaViaApplication2(weltaViaApplication);
    }

    /**
     * Returns an empty set each call; no binding adds a Boolean to this set.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each call yields a new retained-component builder tied to this singleton component; the
     * caller must supply a SavedStateHandleHolder before build.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each call yields a new service builder; the resulting ServiceCImpl exposes nothing beyond
     * the shared singleton parent.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Returns the AppTracker singleton typed as Tracker, so tracker() and appTracker() hand out
     * the same object.
     */
    @Override
    public Tracker tracker() {
      return appTrackerProvider.get();
    }

    /**
     * Same instance as tracker(); the first call of either builds the tracker and its site config
     * repository, HostSelector and SessionManager chain.
     */
    @Override
    public AppTracker appTracker() {
      return appTrackerProvider.get();
    }

    /**
     * Builds a new immutable set on every call: seven entries are created with no dependencies and
     * the settings entry gets the shared SiteConfig and HostSelector, so callers should not expect
     * identical entry objects across calls.
     */
    @Override
    public Set<FeatureEntry> featureEntries() {
      return ImmutableSet.<FeatureEntry>of(new AuthFeatureEntry(), new CollectionFeatureEntry(), new DetailFeatureEntry(), new HomeFeatureEntry(), new LibraryFeatureEntry(), new MineFeatureEntry(), new SearchFeatureEntry(), settingsFeatureEntry());
    }

    /**
     * Sets the two injected fields in order, plain client first and then AppOpsInitializer;
     * resolving the initializer creates the crash recorder, error queue, session store and session
     * manager at application injection time.
     */
    private WeltaViaApplication injectWeltaViaApplication2(WeltaViaApplication instance) {
      WeltaViaApplication_MembersInjector.injectPlainClient(instance, plainClientProvider.get());
      WeltaViaApplication_MembersInjector.injectOpsInitializer(instance, appOpsInitializerProvider.get());
      return instance;
    }

    /**
     * Maps an integer id to the construction of one singleton-level type; the DoubleCheck wrappers
     * in initialize and initialize2 turn each into a create-once provider, while this class itself
     * caches nothing.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Chosen in initialize or initialize2; an id with no case reaches the default branch and
       * throws AssertionError.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are always fetched through singletonCImpl's provider fields or helper
        // methods at call time, so the first request for one type can cascade into building its
        // whole dependency chain.
        switch (id) {
          case 0: // okhttp3.OkHttpClient 
          // The plain client needs only SiteConfig; example: the first plainClientProvider.get()
          // runs this case, which calls siteConfigProvider.get() and runs case 1 once.
          return (T) NetworkModule_PlainClientFactory.plainClient(singletonCImpl.siteConfigProvider.get());

          case 1: // tv.weltavia.app.core.common.SiteConfig 
          // Takes no arguments, so the site configuration does not depend on any other object in
          // the graph.
          return (T) AppModule_SiteConfigFactory.siteConfig();

          case 2: // tv.weltavia.app.core.data.ops.AppOpsInitializer 
          // Constructed directly; channelResolver() is unscoped, but because this result is
          // memoized it is called once per component.
          return (T) new AppOpsInitializer(singletonCImpl.crashRecorderProvider.get(), singletonCImpl.channelResolver(), singletonCImpl.sessionStoreProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 3: // tv.weltavia.app.core.data.ops.CrashRecorder 
          // The crash recorder is wired to the error queue, site configuration and session store,
          // so the first request for it also builds the queue, the session DataStore and the
          // application scope.
          return (T) OpsModule_CrashRecorderFactory.crashRecorder(singletonCImpl.errorReportQueueProvider.get(), singletonCImpl.siteConfigProvider.get(), singletonCImpl.sessionStoreProvider.get());

          case 4: // tv.weltavia.app.core.data.ops.ErrorReportQueue 
          // The error queue needs only the application context; the same instance is shared with
          // the uploader in case 40.
          return (T) OpsModule_ErrorReportQueueFactory.errorReportQueue(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // tv.weltavia.app.core.data.session.SessionStore 
          // SessionStore gets the preferences DataStore from case 6, site config and the
          // application scope; because all three are memoized, one store wraps one DataStore.
          return (T) DataProvidesModule_SessionStoreFactory.sessionStore(singletonCImpl.sessionDataStoreProvider.get(), singletonCImpl.siteConfigProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 6: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          // The session DataStore is built from the application context and SiteConfig;
          // memoization means only one instance for this data exists per component.
          return (T) DataProvidesModule_SessionDataStoreFactory.sessionDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get());

          case 7: // kotlinx.coroutines.CoroutineScope 
          // The default dispatcher is fetched at build time and wrapped into the application
          // scope; the scope is memoized, so the dispatcher lookup happens once.
          return (T) DispatchersModule_ApplicationScopeFactory.applicationScope(DispatchersModule_DefaultDispatcherFactory.defaultDispatcher());

          case 8: // tv.weltavia.app.core.data.session.SessionManager 
          // AuthApi is wrapped with DoubleCheck.lazy, so building SessionManager does not build
          // Retrofit; the API is created the first time the session manager asks the Lazy for it.
          return (T) new SessionManager(singletonCImpl.sessionStoreProvider.get(), DoubleCheck.lazy(singletonCImpl.authApiProvider));

          case 9: // tv.weltavia.app.core.network.api.AuthApi 
          // Interface implementation obtained from the shared Retrofit; first use builds Retrofit,
          // the API client and HostSelector.
          return (T) NetworkModule_AuthApiFactory.authApi(singletonCImpl.retrofitProvider.get());

          case 10: // retrofit2.Retrofit 
          // Retrofit combines the API client from case 11 with the shared Json; every API case
          // below reuses this one instance.
          return (T) NetworkModule_RetrofitFactory.retrofit(singletonCImpl.apiClientProvider.get(), singletonCImpl.jsonProvider.get());

          case 11: // okhttp3.OkHttpClient 
          // The API client depends on the plain client, so it is built on top of that client's
          // configuration together with SessionManager, HostSelector and Json; SessionManager here
          // goes through the DelegateFactory.
          return (T) NetworkModule_ApiClientFactory.apiClient(singletonCImpl.plainClientProvider.get(), singletonCImpl.siteConfigProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.hostSelectorProvider.get(), singletonCImpl.jsonProvider.get());

          case 12: // tv.weltavia.app.core.network.host.HostSelector 
          // The raw Provider cast lets the DelegateFactory field be handed to DoubleCheck.lazy;
          // HostSelector receives a Lazy SessionManager so its own construction does not depend on
          // the API client that needs it.
          return (T) NetworkModule_HostSelectorFactory.hostSelector(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get(), singletonCImpl.plainClientProvider.get(), singletonCImpl.jsonProvider.get(), DoubleCheck.lazy(((Provider) singletonCImpl.sessionManagerProvider)));

          case 13: // kotlinx.serialization.json.Json 
          // Json takes no arguments; one instance is shared by Retrofit, the API client,
          // HostSelector, the site config repository, bootstrap and watch-progress store.
          return (T) NetworkModule_JsonFactory.json();

          case 14: // tv.weltavia.app.core.tracking.AppTracker 
          // The tracker has eight dependencies including SessionManager and the site config
          // repository; building it therefore also creates SystemApi and Retrofit if they do not
          // exist yet.
          return (T) new AppTracker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.sessionStoreProvider.get(), singletonCImpl.hostSelectorProvider.get(), singletonCImpl.plainClientProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 15: // tv.weltavia.app.core.data.repository.DefaultSiteConfigRepository 
          // The site config repository needs SystemApi, so it is the first repository whose
          // construction requires Retrofit; its result is a singleton shared by tracker, startup,
          // update and several ViewModels.
          return (T) new DefaultSiteConfigRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.systemApiProvider.get(), singletonCImpl.hostSelectorProvider.get(), singletonCImpl.jsonProvider.get());

          case 16: // tv.weltavia.app.core.network.api.SystemApi 
          // Same pattern as the other API cases: a thin call on the shared Retrofit.
          return (T) NetworkModule_SystemApiFactory.systemApi(singletonCImpl.retrofitProvider.get());

          case 17: // tv.weltavia.app.core.network.api.MovieApi 
          // Movie API from the shared Retrofit; the unscoped movie repositories all wrap this
          // single instance.
          return (T) NetworkModule_MovieApiFactory.movieApi(singletonCImpl.retrofitProvider.get());

          case 18: // tv.weltavia.app.core.network.api.SearchApi 
          return (T) NetworkModule_SearchApiFactory.searchApi(singletonCImpl.retrofitProvider.get());

          case 19: // tv.weltavia.app.core.data.repository.DefaultTaxonomyRepository 
          // Unlike the movie and search repositories, the taxonomy repository is memoized, so
          // every ViewModel that takes it shares one instance.
          return (T) new DefaultTaxonomyRepository(singletonCImpl.taxonomyApiProvider.get());

          case 20: // tv.weltavia.app.core.network.api.TaxonomyApi 
          // Taxonomy API from the shared Retrofit, used only by the singleton taxonomy repository.
          return (T) NetworkModule_TaxonomyApiFactory.taxonomyApi(singletonCImpl.retrofitProvider.get());

          case 21: // tv.weltavia.app.core.network.api.CollectionApi 
          // Collection, comment and danmaku APIs (cases 21 to 23) follow the same Retrofit pattern
          // and feed the unscoped repository helpers.
          return (T) NetworkModule_CollectionApiFactory.collectionApi(singletonCImpl.retrofitProvider.get());

          case 22: // tv.weltavia.app.core.network.api.CommentApi 
          return (T) NetworkModule_CommentApiFactory.commentApi(singletonCImpl.retrofitProvider.get());

          case 23: // tv.weltavia.app.core.network.api.DanmakuApi 
          return (T) NetworkModule_DanmakuApiFactory.danmakuApi(singletonCImpl.retrofitProvider.get());

          case 24: // tv.weltavia.app.core.data.playback.DataStoreLocalWatchProgressStore 
          // The watch-progress store is keyed by context, SiteConfig and Json; it is a singleton
          // shared by HistoryWriter and the detail, home and mine ViewModels.
          return (T) new DataStoreLocalWatchProgressStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get(), singletonCImpl.jsonProvider.get());

          case 25: // tv.weltavia.app.core.data.settings.DataStorePlaybackPreferencesRepository 
          // Playback preferences also take the application scope; DetailViewModel and
          // SettingsViewModel share this one instance.
          return (T) new DataStorePlaybackPreferencesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 26: // tv.weltavia.app.core.data.playback.DataStoreDanmakuPreferences 
          // Danmaku preferences need only context and SiteConfig; shared between DetailViewModel
          // and SettingsViewModel.
          return (T) new DataStoreDanmakuPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get());

          case 27: // tv.weltavia.app.feature.detail.logic.HistoryWriter 
          // HistoryWriter gets a new DefaultMovieRepository from the unscoped helper together with
          // the shared watch-progress store and SessionManager.
          return (T) new HistoryWriter(singletonCImpl.applicationScopeProvider.get(), singletonCImpl.defaultMovieRepository(), singletonCImpl.dataStoreLocalWatchProgressStoreProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 28: // tv.weltavia.app.feature.detail.data.PlaybackFailureReporter 
          // The failure reporter uses the plain client, not the API client, plus its own
          // UrlResolver from the unscoped helper.
          return (T) new PlaybackFailureReporter(singletonCImpl.plainClientProvider.get(), singletonCImpl.urlResolver(), singletonCImpl.applicationScopeProvider.get());

          case 29: // tv.weltavia.app.core.player.ExoPlayerControllerFactory 
          // The player controller factory is given the plain client, so playback requests do not
          // go through the API client.
          return (T) new ExoPlayerControllerFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.plainClientProvider.get());

          case 30: // tv.weltavia.app.core.network.api.ComplaintApi 
          // Complaint API from the shared Retrofit; consumed through unscoped complaint repository
          // wrappers.
          return (T) NetworkModule_ComplaintApiFactory.complaintApi(singletonCImpl.retrofitProvider.get());

          case 31: // tv.weltavia.app.core.data.notification.UnreadCountProvider 
          // Built with a fresh notification repository; memoizing this service keeps one unread
          // count source for every ViewModel that reads it.
          return (T) new UnreadCountProvider(singletonCImpl.defaultNotificationRepository(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 32: // tv.weltavia.app.core.network.api.NotificationApi 
          return (T) NetworkModule_NotificationApiFactory.notificationApi(singletonCImpl.retrofitProvider.get());

          case 33: // tv.weltavia.app.feature.auth.LoginNoticeCenter 
          // LoginNoticeCenter depends on SessionManager and the scope; the same instance is used
          // by LoginViewModel and the login notice startup extension.
          return (T) new LoginNoticeCenter(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 34: // tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator 
          // No dependencies; created once on first request and then shared.
          return (T) new OpsOverlayCoordinator();

          case 35: // tv.weltavia.app.feature.settings.update.AppUpdateManager 
          // The update manager needs six dependencies, including BootstrapRepository from case 36,
          // so the first update check also builds bootstrap state.
          return (T) new AppUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.plainClientProvider.get(), singletonCImpl.siteConfigProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.bootstrapRepositoryProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 36: // tv.weltavia.app.core.network.bootstrap.BootstrapRepository 
          // Bootstrap uses the plain client and HostSelector; it is shared by AppUpdateManager and
          // AppStartup.
          return (T) NetworkModule_BootstrapRepositoryFactory.bootstrapRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get(), singletonCImpl.plainClientProvider.get(), singletonCImpl.jsonProvider.get(), singletonCImpl.hostSelectorProvider.get());

          case 37: // tv.weltavia.app.core.data.ops.LayerPolicy 
          // LayerPolicy takes context and SiteConfig; one instance is shared by the overlay
          // ViewModel and the operations startup extension.
          return (T) OpsModule_LayerPolicyFactory.layerPolicy(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get());

          case 38: // tv.weltavia.app.feature.search.SearchHistoryStore 
          // Search history is a singleton, so every SearchViewModel instance reads the same stored
          // history object.
          return (T) new SearchHistoryStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.siteConfigProvider.get());

          case 39: // tv.weltavia.app.core.data.startup.AppStartup 
          // AppStartup combines HostSelector, the site config repository, SessionManager,
          // bootstrap and the scope; it is only requested by StartupViewModel.
          return (T) new AppStartup(singletonCImpl.hostSelectorProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.bootstrapRepositoryProvider.get(), singletonCImpl.applicationScopeProvider.get());

          case 40: // tv.weltavia.app.core.data.ops.ErrorReportUploader 
          // The uploader drains the same ErrorReportQueue that CrashRecorder writes to, because
          // both use errorReportQueueProvider.
          return (T) OpsModule_ErrorReportUploaderFactory.errorReportUploader(singletonCImpl.plainClientProvider.get(), singletonCImpl.errorReportQueueProvider.get(), singletonCImpl.hostSelectorProvider.get());

          // Reached only if an id was assigned in initialize without a matching case here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the retained component; it requires a SavedStateHandleHolder before build and
   * keeps the singleton component to pass on.
   */
  private static final class ActivityRetainedCBuilder implements WeltaViaApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected with NullPointerException at set time.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException when the holder was never set; the holder itself is not kept
      // by the built component.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Component whose providers outlive configuration changes; it holds only the lifecycle provider
   * and the singleton parent, and it hands both to activity and ViewModel builders.
   */
  private static final class ActivityRetainedCImpl extends WeltaViaApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Memoized per retained component, so every activity component built from it shares one
     * ActivityRetainedLifecycle.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // The holder is passed in but only the lifecycle provider is created here.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this component's SwitchingProvider.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call creates an activity builder that shares this retained component and its
      // lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // First call creates the lifecycle through the library factory; later calls return the
      // cached object.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-to-construction scheme as the singleton level, but with a single case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Uses the library's lifecycle factory with no arguments.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the per-activity component; the Activity is required but, as shown, only checked,
   * not used by any binding.
   */
  private static final class ActivityCBuilder implements WeltaViaApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Rejects null with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity(...) was not called before build.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component; it keeps the singleton and retained parents so that ViewModel,
   * fragment and view builders can be created from it.
   */
  private static final class ActivityCImpl extends WeltaViaApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory-factory on every call, pairing the ViewModel key map with a new
      // ViewModelCBuilder; ViewModels created through it share the retained component of this
      // activity.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists 19 ViewModel classes by class name as LazyClassKeyMap keys, so lookup matches
      // classes without this map loading each one; the expected size passed to the builder equals
      // the entry count.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(19).put(BlockListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BlockListViewModel_HiltModules.KeyModule.provide()).put(CatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CatalogViewModel_HiltModules.KeyModule.provide()).put(CollectionDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CollectionDetailViewModel_HiltModules.KeyModule.provide()).put(CollectionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CollectionsViewModel_HiltModules.KeyModule.provide()).put(CommentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommentsViewModel_HiltModules.KeyModule.provide()).put(DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetailViewModel_HiltModules.KeyModule.provide()).put(FeedbackDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackDetailViewModel_HiltModules.KeyModule.provide()).put(FeedbackFormViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackFormViewModel_HiltModules.KeyModule.provide()).put(FeedbackMineViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackMineViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide()).put(MineListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MineListViewModel_HiltModules.KeyModule.provide()).put(MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MineViewModel_HiltModules.KeyModule.provide()).put(NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationsViewModel_HiltModules.KeyModule.provide()).put(OpsOverlayViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OpsOverlayViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StartupViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // New ViewModel component builder per call, tied to the same singleton and retained
      // components as this activity.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Empty because the activity has no fields to inject at this level.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // New fragment builder per call, carrying this activity component as the parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // New view builder per call for views attached directly to this activity.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
  }

  /**
   * Builder for fragment components; requires the Fragment and passes along all three parents.
   */
  private static final class FragmentCBuilder implements WeltaViaApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // checkBuilderRequirement throws IllegalStateException if the fragment was never set.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builder for views created inside a fragment; it carries the fragment component so the result
   * has all four parents.
   */
  private static final class ViewWithFragmentCBuilder implements WeltaViaApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Requires a view, failing with IllegalStateException otherwise.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Component for views attached to an activity; it binds nothing of its own and keeps only parent
   * references.
   */
  private static final class ViewCImpl extends WeltaViaApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for activity-level view components; the view must be set before build.
   */
  private static final class ViewCBuilder implements WeltaViaApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Fails with IllegalStateException if view(...) was skipped.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Fragment component; it exposes the activity's ViewModel factory and a builder for views inside
   * the fragment.
   */
  private static final class FragmentCImpl extends WeltaViaApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the parent activity, so fragment ViewModels use the same key map and are
      // built against the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // New builder per call with this fragment as the innermost parent.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Needs both a SavedStateHandle and a ViewModelLifecycle before build; a new ViewModelCImpl is
   * created per build.
   */
  private static final class ViewModelCBuilder implements WeltaViaApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Stored so that ViewModels taking a SavedStateHandle in their constructor get the handle for
     * their own instance.
     */
    private SavedStateHandle savedStateHandle;

    /**
     * Required by build() even though only the handle is kept by the resulting component.
     */
    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ViewModelC build() {
      // Each missing argument is reported with IllegalStateException naming the absent type; the
      // handle is checked first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Per-ViewModel component: one is built for each ViewModel creation, and its providers construct
   * ViewModels from singleton services plus this component's SavedStateHandle.
   */
  private static final class ViewModelCImpl extends WeltaViaApplication_HiltComponents.ViewModelC {
    /**
     * Passed to the five ViewModels whose constructors take a handle: comments, detail, feedback
     * detail, feedback form and mine list.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these ViewModel providers is wrapped in DoubleCheck, so each get builds a new
     * ViewModel and its unscoped repositories.
     */
    private Provider<BlockListViewModel> blockListViewModelProvider;

    private Provider<CatalogViewModel> catalogViewModelProvider;

    private Provider<CollectionDetailViewModel> collectionDetailViewModelProvider;

    private Provider<CollectionsViewModel> collectionsViewModelProvider;

    private Provider<CommentsViewModel> commentsViewModelProvider;

    private Provider<DetailViewModel> detailViewModelProvider;

    private Provider<FeedbackDetailViewModel> feedbackDetailViewModelProvider;

    private Provider<FeedbackFormViewModel> feedbackFormViewModelProvider;

    private Provider<FeedbackMineViewModel> feedbackMineViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<MineListViewModel> mineListViewModelProvider;

    private Provider<MineViewModel> mineViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<OpsOverlayViewModel> opsOverlayViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<StartupViewModel> startupViewModelProvider;

    /**
     * New DetailTracker per call around the shared AppTracker; CommentsViewModel and
     * DetailViewModel each get a separate one.
     */
    private DetailTracker detailTracker() {
      return new DetailTracker(singletonCImpl.appTrackerProvider.get());
    }

    /**
     * Builds a new set of three extensions on each call, in the order login notice, operations,
     * tracker; each extension is a new object while its dependencies are shared singletons.
     */
    private Set<StartupExtension> setOfStartupExtension() {
      return ImmutableSet.<StartupExtension>of(singletonCImpl.loginNoticeStartupExtension(), singletonCImpl.operationsStartupExtension(), singletonCImpl.trackerStartup());
    }

    /**
     * Stores the handle before initialize so SwitchingProvider cases can read it through
     * viewModelCImpl.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 18 follow the same alphabetical order as the key map; each id must match the case
      // that constructs that ViewModel.
      this.blockListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.catalogViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.collectionDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.collectionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.commentsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.detailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.feedbackDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.feedbackFormViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.feedbackMineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.mineListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.mineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.notificationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.opsOverlayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.startupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
    }

    /**
     * Returns a new class-keyed map of the 19 providers on each call; the raw casts adapt the
     * typed providers to the shared ViewModel provider type.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(19).put(BlockListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) blockListViewModelProvider)).put(CatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) catalogViewModelProvider)).put(CollectionDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) collectionDetailViewModelProvider)).put(CollectionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) collectionsViewModelProvider)).put(CommentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) commentsViewModelProvider)).put(DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) detailViewModelProvider)).put(FeedbackDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackDetailViewModelProvider)).put(FeedbackFormViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackFormViewModelProvider)).put(FeedbackMineViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackMineViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider)).put(MineListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mineListViewModelProvider)).put(MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mineViewModelProvider)).put(NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationsViewModelProvider)).put(OpsOverlayViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) opsOverlayViewModelProvider)).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(StartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) startupViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Always empty, so no ViewModel here is built with assisted arguments.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Maps an id to one ViewModel constructor call; singleton dependencies come from
     * singletonCImpl and per-instance ones from viewModelCImpl.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // tv.weltavia.app.feature.library.BlockListViewModel 
          // Gets new movie and search repositories but the shared taxonomy repository.
          return (T) new BlockListViewModel(singletonCImpl.defaultMovieRepository(), singletonCImpl.defaultSearchRepository(), singletonCImpl.defaultTaxonomyRepositoryProvider.get());

          case 1: // tv.weltavia.app.core.catalog.CatalogViewModel 
          // Like BlockListViewModel, plus the shared site config repository.
          return (T) new CatalogViewModel(singletonCImpl.defaultMovieRepository(), singletonCImpl.defaultSearchRepository(), singletonCImpl.defaultTaxonomyRepositoryProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get());

          case 2: // tv.weltavia.app.feature.collection.CollectionDetailViewModel 
          // CollectionDetailViewModel and CollectionsViewModel (case 3) each receive their own
          // collection repository.
          return (T) new CollectionDetailViewModel(singletonCImpl.defaultCollectionRepository());

          case 3: // tv.weltavia.app.feature.collection.CollectionsViewModel 
          return (T) new CollectionsViewModel(singletonCImpl.defaultCollectionRepository());

          case 4: // tv.weltavia.app.feature.detail.CommentsViewModel 
          // Takes this component's handle, a fresh comment repository, the shared SessionManager
          // and a new DetailTracker.
          return (T) new CommentsViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultCommentRepository(), singletonCImpl.sessionManagerProvider.get(), viewModelCImpl.detailTracker());

          case 5: // tv.weltavia.app.feature.detail.DetailViewModel 
          // The largest constructor: fifteen arguments mixing per-call objects (movie and danmaku
          // repositories, UrlResolver, DetailTracker, network checker) with shared stores,
          // preferences, HistoryWriter, failure reporter and player factory.
          return (T) new DetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultMovieRepository(), singletonCImpl.defaultDanmakuRepository(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.urlResolver(), singletonCImpl.dataStoreLocalWatchProgressStoreProvider.get(), singletonCImpl.dataStorePlaybackPreferencesRepositoryProvider.get(), singletonCImpl.dataStoreDanmakuPreferencesProvider.get(), singletonCImpl.historyWriterProvider.get(), singletonCImpl.playbackFailureReporterProvider.get(), viewModelCImpl.detailTracker(), singletonCImpl.exoPlayerControllerFactoryProvider.get(), singletonCImpl.androidNetworkTypeChecker(), singletonCImpl.siteConfigProvider.get());

          case 6: // tv.weltavia.app.feature.mine.FeedbackDetailViewModel 
          // The feedback ViewModels (cases 6 to 8) each build a fresh complaint repository; only
          // the detail one reads the shared unread count service.
          return (T) new FeedbackDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultComplaintRepository(), singletonCImpl.unreadCountProvider.get());

          case 7: // tv.weltavia.app.feature.mine.FeedbackFormViewModel 
          return (T) new FeedbackFormViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultComplaintRepository(), singletonCImpl.sessionManagerProvider.get());

          case 8: // tv.weltavia.app.feature.mine.FeedbackMineViewModel 
          return (T) new FeedbackMineViewModel(singletonCImpl.defaultComplaintRepository(), singletonCImpl.sessionManagerProvider.get());

          case 9: // tv.weltavia.app.feature.home.HomeViewModel 
          // Home combines a fresh movie repository with shared unread counts, session, watch
          // progress, site config repository and SiteConfig.
          return (T) new HomeViewModel(singletonCImpl.defaultMovieRepository(), singletonCImpl.unreadCountProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.dataStoreLocalWatchProgressStoreProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.siteConfigProvider.get());

          case 10: // tv.weltavia.app.feature.auth.LoginViewModel 
          // Login uses SessionManager and SessionStore together with the LoginNoticeCenter that
          // the startup extension also holds.
          return (T) new LoginViewModel(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.sessionStoreProvider.get(), singletonCImpl.loginNoticeCenterProvider.get(), singletonCImpl.appTrackerProvider.get());

          case 11: // tv.weltavia.app.MainViewModel 
          // MainViewModel gets the same CrashRecorder that AppOpsInitializer receives during
          // application injection.
          return (T) new MainViewModel(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.unreadCountProvider.get(), singletonCImpl.crashRecorderProvider.get());

          case 12: // tv.weltavia.app.feature.mine.MineListViewModel 
          // Takes the handle plus a fresh movie repository, SessionManager and AppTracker.
          return (T) new MineListViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultMovieRepository(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.appTrackerProvider.get());

          case 13: // tv.weltavia.app.feature.mine.MineViewModel 
          // Mine receives fresh movie and complaint repositories plus four shared services.
          return (T) new MineViewModel(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.defaultMovieRepository(), singletonCImpl.defaultComplaintRepository(), singletonCImpl.unreadCountProvider.get(), singletonCImpl.dataStoreLocalWatchProgressStoreProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get());

          case 14: // tv.weltavia.app.feature.mine.NotificationsViewModel 
          // Gets a notification repository separate from the one inside UnreadCountProvider.
          return (T) new NotificationsViewModel(singletonCImpl.defaultNotificationRepository(), singletonCImpl.unreadCountProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 15: // tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel 
          // Shares the overlay coordinator, update manager and layer policy with the operations
          // startup extension, so overlay state set by startup is visible here.
          return (T) new OpsOverlayViewModel(singletonCImpl.opsOverlayCoordinatorProvider.get(), singletonCImpl.appUpdateManagerProvider.get(), singletonCImpl.layerPolicyProvider.get(), singletonCImpl.appTrackerProvider.get());

          case 16: // tv.weltavia.app.feature.search.SearchViewModel 
          // Takes the shared search history store, so history written by one SearchViewModel is
          // seen by the next.
          return (T) new SearchViewModel(singletonCImpl.defaultSearchRepository(), singletonCImpl.defaultMovieRepository(), singletonCImpl.defaultTaxonomyRepositoryProvider.get(), singletonCImpl.searchHistoryStoreProvider.get(), singletonCImpl.appTrackerProvider.get());

          case 17: // tv.weltavia.app.feature.settings.SettingsViewModel 
          // Ten dependencies, including AppOpsInitializer, which is already built by application
          // injection, so this returns the cached instance.
          return (T) new SettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.dataStorePlaybackPreferencesRepositoryProvider.get(), singletonCImpl.dataStoreDanmakuPreferencesProvider.get(), singletonCImpl.defaultSiteConfigRepositoryProvider.get(), singletonCImpl.appUpdateManagerProvider.get(), singletonCImpl.opsOverlayCoordinatorProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.urlResolver(), singletonCImpl.siteConfigProvider.get(), singletonCImpl.appOpsInitializerProvider.get());

          case 18: // tv.weltavia.app.startup.StartupViewModel 
          // Receives a new set of startup extensions from setOfStartupExtension, which constructs
          // the operations extension at this point.
          return (T) new StartupViewModel(singletonCImpl.appStartupProvider.get(), viewModelCImpl.setOfStartupExtension(), singletonCImpl.appUpdateManagerProvider.get(), singletonCImpl.opsOverlayCoordinatorProvider.get());

          // An id outside 0 to 18 throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component for views inside fragments; it binds nothing itself and only keeps its four parent
   * references.
   */
  private static final class ViewWithFragmentCImpl extends WeltaViaApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builder for service components; the Service must be set before build.
   */
  private static final class ServiceCBuilder implements WeltaViaApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public WeltaViaApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Throws IllegalStateException if no service was set; the built component keeps only the
      // singleton parent.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service component with no bindings of its own; services see only what the singleton component
   * exposes.
   */
  private static final class ServiceCImpl extends WeltaViaApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}

/*
 * Defines the component tree that wires the app's dependencies: a singleton root, an
 * activity-retained child, and below them view-model, activity, fragment, view, view-with-fragment
 * and service components. Each parent installs one builder module per child it may create, binding
 * the child's Builder to the matching Hilt builder interface so the runtime managers can obtain
 * it. View models are split in two: their key modules sit in the activity-retained component and
 * their binding modules in the view-model component. A child component sees every binding of its
 * ancestors, so where a module is installed decides who can use it.
 */
package tv.weltavia.app;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import tv.weltavia.app.core.catalog.CatalogViewModel_HiltModules;
import tv.weltavia.app.core.common.DispatchersModule;
import tv.weltavia.app.core.data.di.DataBindsModule;
import tv.weltavia.app.core.data.di.DataProvidesModule;
import tv.weltavia.app.core.data.di.PlaybackDataModule;
import tv.weltavia.app.core.data.ops.OpsModule;
import tv.weltavia.app.core.data.settings.SettingsDataModule;
import tv.weltavia.app.core.network.di.NetworkModule;
import tv.weltavia.app.core.player.PlayerModule;
import tv.weltavia.app.core.tracking.TrackingModule;
import tv.weltavia.app.core.tracking.compose.TrackerEntryPoint;
import tv.weltavia.app.di.AppModule;
import tv.weltavia.app.feature.auth.AuthNavModule;
import tv.weltavia.app.feature.auth.LoginViewModel_HiltModules;
import tv.weltavia.app.feature.collection.CollectionDetailViewModel_HiltModules;
import tv.weltavia.app.feature.collection.CollectionNavModule;
import tv.weltavia.app.feature.collection.CollectionsViewModel_HiltModules;
import tv.weltavia.app.feature.detail.CommentsViewModel_HiltModules;
import tv.weltavia.app.feature.detail.DetailNavModule;
import tv.weltavia.app.feature.detail.DetailViewModel_HiltModules;
import tv.weltavia.app.feature.detail.data.NetworkTypeModule;
import tv.weltavia.app.feature.home.HomeNavModule;
import tv.weltavia.app.feature.home.HomeViewModel_HiltModules;
import tv.weltavia.app.feature.library.BlockListViewModel_HiltModules;
import tv.weltavia.app.feature.library.LibraryNavModule;
import tv.weltavia.app.feature.mine.FeedbackDetailViewModel_HiltModules;
import tv.weltavia.app.feature.mine.FeedbackFormViewModel_HiltModules;
import tv.weltavia.app.feature.mine.FeedbackMineViewModel_HiltModules;
import tv.weltavia.app.feature.mine.MineListViewModel_HiltModules;
import tv.weltavia.app.feature.mine.MineNavModule;
import tv.weltavia.app.feature.mine.MineViewModel_HiltModules;
import tv.weltavia.app.feature.mine.NotificationsViewModel_HiltModules;
import tv.weltavia.app.feature.search.SearchNavModule;
import tv.weltavia.app.feature.search.SearchViewModel_HiltModules;
import tv.weltavia.app.feature.settings.SettingsNavModule;
import tv.weltavia.app.feature.settings.SettingsViewModel_HiltModules;
import tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel_HiltModules;
import tv.weltavia.app.startup.StartupViewModel_HiltModules;
import tv.weltavia.app.ui.FeatureEntriesEntryPoint;

/**
 * A class containing Hilt components for the project.
 */
public final class WeltaViaApplication_HiltComponents {
  /**
   * Private, so no instance can be created outside the class; it only groups the nested types.
   */
  private WeltaViaApplication_HiltComponents() {
  }

  /**
   * Naming ActivityRetainedC as a subcomponent makes it a child of the component that installs
   * this module, which is SingletonC; the binding lets anything asking for the generic
   * ActivityRetainedComponentBuilder receive this child's Builder.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  abstract static class ActivityRetainedCBuilderModule {
    @Binds
    abstract ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each view-model component is created under an
   * activity-retained component and can use its bindings as well as the root's.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  abstract static class ViewModelCBuilderModule {
    @Binds
    abstract ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so activity components sit under the retained component rather
   * than directly under the root.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  abstract static class ActivityCBuilderModule {
    @Binds
    abstract ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, so service components hang directly off the root with no
   * activity-retained layer between them.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  abstract static class ServiceCBuilderModule {
    @Binds
    abstract ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a view built inside an activity gets a child of that activity's
   * component.
   */
  @dagger.Module(subcomponents = ViewC.class)
  abstract static class ViewCBuilderModule {
    @Binds
    abstract ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, making each fragment component a child of its hosting activity's
   * component.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  abstract static class FragmentCBuilderModule {
    @Binds
    abstract FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so a view-with-fragment component can reach fragment, activity,
   * retained and root bindings.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  abstract static class ViewWithFragmentCBuilderModule {
    @Binds
    abstract ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          AuthNavModule.class,
          DataBindsModule.class,
          DataProvidesModule.class,
          DispatchersModule.class,
          HomeNavModule.class,
          LibraryNavModule.class,
          MineNavModule.class,
          NetworkModule.class,
          OpsModule.class,
          PlaybackDataModule.class,
          DetailNavModule.class,
          SearchNavModule.class,
          SettingsDataModule.class,
          SettingsNavModule.class,
          PlayerModule.class,
          TrackingModule.class,
          CollectionNavModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkTypeModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements WeltaViaApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      TrackerEntryPoint,
      FeatureEntriesEntryPoint {
  }

  /**
   * Activity-retained component: it installs one KeyModule per view model, and MainViewModel's
   * KeyModule shows the pattern, contributing true under the view model's class so the graph
   * records which view models it can build without creating any. It also installs the builder
   * modules for ActivityC and ViewModelC, making both its children, plus the lifecycle and
   * saved-state modules. This list and ViewModelC's list name the same nineteen view models; a new
   * view model needs an entry in each to keep the key map and the instance map in step.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          BlockListViewModel_HiltModules.KeyModule.class,
          CatalogViewModel_HiltModules.KeyModule.class,
          CollectionDetailViewModel_HiltModules.KeyModule.class,
          CollectionsViewModel_HiltModules.KeyModule.class,
          CommentsViewModel_HiltModules.KeyModule.class,
          DetailViewModel_HiltModules.KeyModule.class,
          FeedbackDetailViewModel_HiltModules.KeyModule.class,
          FeedbackFormViewModel_HiltModules.KeyModule.class,
          FeedbackMineViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MineListViewModel_HiltModules.KeyModule.class,
          MineViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          OpsOverlayViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StartupViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The type that ActivityRetainedCBuilderModule binds to ActivityRetainedComponentBuilder; it
    // declares nothing of its own, so the parent interface defines how the component is built.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * View-model component: it installs each view model's BindsModule, which, as MainViewModel's
   * shows, maps the class key to the instance typed as ViewModel, plus the Hilt factory module.
   * Because these entries live here and not in ActivityRetainedC, view models are built inside a
   * ViewModelC and resolve their dependencies through the retained and singleton ancestors.
   * ViewModelFactoriesEntryPoint is the interface through which the factory reads those maps.
   */
  @Subcomponent(
      modules = {
          BlockListViewModel_HiltModules.BindsModule.class,
          CatalogViewModel_HiltModules.BindsModule.class,
          CollectionDetailViewModel_HiltModules.BindsModule.class,
          CollectionsViewModel_HiltModules.BindsModule.class,
          CommentsViewModel_HiltModules.BindsModule.class,
          DetailViewModel_HiltModules.BindsModule.class,
          FeedbackDetailViewModel_HiltModules.BindsModule.class,
          FeedbackFormViewModel_HiltModules.BindsModule.class,
          FeedbackMineViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MineListViewModel_HiltModules.BindsModule.class,
          MineViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          OpsOverlayViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StartupViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder in ViewModelCBuilderModule; each build yields a new
    // ViewModelC under the current retained component.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity component: its interfaces give the activity default view-model factories, the
   * view-model creator entry point and builders for its fragment and view children. Implementing
   * MainActivity_GeneratedInjector makes MainActivity injectable here, so its fields can draw on
   * activity, retained and singleton bindings.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    // Bound to ActivityComponentBuilder, which ActivityComponentManager obtains through the entry
    // point that ActivityRetainedC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragment component: besides the default view-model factory entry point, its one installed
   * module makes it the only parent of ViewWithFragmentC.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound to FragmentComponentBuilder, so FragmentComponentManager can build a child of the
    // activity component.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component with no modules of its own; views injected here see only bindings inherited
   * from ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound to ViewComponentBuilder in ViewCBuilderModule, which ActivityC installs.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Like ViewC but parented by FragmentC, so it also inherits the fragment component's bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound to ViewWithFragmentComponentBuilder in the builder module that FragmentC installs.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Service component with no modules; its bindings come only from SingletonC, since no other
   * component sits between them.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Bound to ServiceComponentBuilder and reached through the ServiceComponentBuilderEntryPoint
     * that SingletonC implements.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}

/*
 * Declares two Dagger modules that register CollectionDetailViewModel under the same
 * @LazyClassKey. KeyModule contributes a constant true marker into a map, and BindsModule
 * contributes the view model itself, typed as ViewModel, into another map with that key.
 */
package tv.weltavia.app.feature.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CollectionDetailViewModel_HiltModules {
  /**
   * The private constructor keeps this outer class from being instantiated, so it only serves to
   * group the two nested modules.
   */
  private CollectionDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CollectionDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CollectionDetailViewModel.class)
    public abstract ViewModel binds(CollectionDetailViewModel vm);
  }
}

/*
 * Adds BlockListViewModel to two maps keyed lazily by its class: BindsModule binds the injected
 * view model as a ViewModel, and KeyModule contributes true under the same key. Private
 * constructors keep the holder and modules uninstantiable.
 */
package tv.weltavia.app.feature.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlockListViewModel_HiltModules {
  private BlockListViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BlockListViewModel.class)
    public abstract ViewModel binds(BlockListViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlockListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

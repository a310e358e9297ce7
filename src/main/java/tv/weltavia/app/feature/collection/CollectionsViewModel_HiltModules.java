/*
 * Registers CollectionsViewModel with Dagger under a single @LazyClassKey. KeyModule maps that key
 * to a constant true marker, and BindsModule maps the same key to the view model, typed as
 * ViewModel.
 */
package tv.weltavia.app.feature.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CollectionsViewModel_HiltModules {
  private CollectionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CollectionsViewModel.class)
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
    @LazyClassKey(CollectionsViewModel.class)
    public abstract ViewModel binds(CollectionsViewModel vm);
  }
}

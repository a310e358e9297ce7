/*
 * Registers CatalogViewModel with Hilt's view model lookup through two nested Dagger modules that
 * use the same lazy class key.
 */
package tv.weltavia.app.core.catalog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that bind {@link CatalogViewModel} into the view model map and register its key.
 */
public final class CatalogViewModel_HiltModules {
  private CatalogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected CatalogViewModel into the ViewModel map under its class key, so the map
     * holds a provider for it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CatalogViewModel.class)
    public abstract ViewModel binds(CatalogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the key as present; Hilt uses the resulting key map to know this
     * view model may be created by injection.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CatalogViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

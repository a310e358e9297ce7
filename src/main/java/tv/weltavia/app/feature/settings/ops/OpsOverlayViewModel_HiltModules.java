/*
 * Registers OpsOverlayViewModel in Hilt's view-model maps. BindsModule adds it, typed as
 * ViewModel, to a map keyed by its class, and KeyModule contributes a true entry under that same
 * class key.
 */
package tv.weltavia.app.feature.settings.ops;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OpsOverlayViewModel_HiltModules {
  private OpsOverlayViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OpsOverlayViewModel.class)
    public abstract ViewModel binds(OpsOverlayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OpsOverlayViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

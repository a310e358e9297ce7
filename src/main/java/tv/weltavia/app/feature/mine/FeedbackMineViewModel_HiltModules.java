/*
 * Registers FeedbackMineViewModel in two Dagger maps that use a lazy class key. BindsModule maps
 * the key to the view model as a ViewModel, and KeyModule maps the same key to true as a marker.
 */
package tv.weltavia.app.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FeedbackMineViewModel_HiltModules {
  private FeedbackMineViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedbackMineViewModel.class)
    public abstract ViewModel binds(FeedbackMineViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedbackMineViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Gives Dagger the Boolean marker from KeyModule.provide(), which is always true. create() returns
 * one shared factory held in a nested holder class, and the JVM builds that holder only on first
 * access, so the factory is made lazily and only once.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

public final class FeedbackDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedbackDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedbackDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FeedbackDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedbackDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Gives Dagger the Boolean marker from KeyModule.provide(), which is always true. create() returns
 * one shared factory held in a nested holder class, which the JVM sets up on first access, so only
 * one instance is ever built.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

public final class FeedbackFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedbackFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedbackFormViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FeedbackFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedbackFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

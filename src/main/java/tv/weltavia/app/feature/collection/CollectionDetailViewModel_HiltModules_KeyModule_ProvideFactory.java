/*
 * Exposes the KeyModule marker as a Factory<Boolean>. create() always returns one shared instance,
 * and get() boxes the constant true from KeyModule.provide().
 */
package tv.weltavia.app.feature.collection;

import dagger.internal.Factory;

public final class CollectionDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CollectionDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CollectionDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The INSTANCE field is built only when create() first touches this holder, and JVM class
   * initialization makes that happen once, even across threads.
   */
  private static final class InstanceHolder {
    private static final CollectionDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CollectionDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

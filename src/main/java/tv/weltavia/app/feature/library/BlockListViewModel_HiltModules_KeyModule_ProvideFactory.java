/*
 * Supplies the true flag from KeyModule.provide as a Boolean: get() boxes the primitive, and
 * create() returns one shared factory created lazily by the nested holder class.
 */
package tv.weltavia.app.feature.library;

import dagger.internal.Factory;

public final class BlockListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BlockListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BlockListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BlockListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BlockListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

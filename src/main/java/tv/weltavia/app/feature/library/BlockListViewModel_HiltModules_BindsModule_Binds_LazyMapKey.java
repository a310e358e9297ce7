/*
 * Holds the class-name string that keys BlockListViewModel's ViewModel map binding.
 */
package tv.weltavia.app.feature.library;

public final class BlockListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.library.BlockListViewModel";

  static BlockListViewModel keepFieldType;
}

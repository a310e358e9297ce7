/*
 * Holds the class-name string that keys BlockListViewModel's boolean key-set entry.
 */
package tv.weltavia.app.feature.library;

public final class BlockListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.library.BlockListViewModel";

  static BlockListViewModel keepFieldType;
}

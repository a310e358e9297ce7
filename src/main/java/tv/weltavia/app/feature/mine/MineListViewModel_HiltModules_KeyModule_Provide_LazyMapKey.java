/*
 * Holds the view model's fully qualified class name as text, for use as the lazy map key of the
 * KeyModule entry.
 */
package tv.weltavia.app.feature.mine;

public final class MineListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.mine.MineListViewModel";

  static MineListViewModel keepFieldType;
}

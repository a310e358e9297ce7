/*
 * Holds the class-name string that keys HomeViewModel's boolean key-set entry.
 */
package tv.weltavia.app.feature.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}

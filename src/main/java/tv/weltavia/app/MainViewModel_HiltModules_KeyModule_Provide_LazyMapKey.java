/*
 * Holds the class-name string used as MainViewModel's lazy key for KeyModule.
 */
package tv.weltavia.app;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.MainViewModel";

  static MainViewModel keepFieldType;
}

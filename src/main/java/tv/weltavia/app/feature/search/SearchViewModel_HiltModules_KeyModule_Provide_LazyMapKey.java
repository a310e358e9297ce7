/*
 * Keeps the class name string for the lazy key, plus a typed field.
 */
package tv.weltavia.app.feature.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}

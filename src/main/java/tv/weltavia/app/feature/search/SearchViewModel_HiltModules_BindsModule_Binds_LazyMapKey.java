/*
 * Stores the view model's class name for the lazy key, plus a typed field.
 */
package tv.weltavia.app.feature.search;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}

/*
 * Carries the same class name string as the binds entry, so both map entries sit under one key,
 * plus a field typed CatalogViewModel.
 */
package tv.weltavia.app.core.catalog;

public final class CatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CatalogViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.core.catalog.CatalogViewModel";
}

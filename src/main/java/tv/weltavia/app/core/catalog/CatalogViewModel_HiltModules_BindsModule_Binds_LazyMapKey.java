/*
 * Holds the class name string used as the lazy map key for the binds entry, plus a static field
 * typed CatalogViewModel.
 */
package tv.weltavia.app.core.catalog;

public final class CatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CatalogViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.core.catalog.CatalogViewModel";
}

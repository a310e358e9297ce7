/*
 * Holds the BindsModule key name for DetailViewModel, matching its qualified name.
 */
package tv.weltavia.app.feature.detail;

public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.detail.DetailViewModel";
}

/*
 * Holds the class-name string that keys HomeViewModel's ViewModel map binding.
 */
package tv.weltavia.app.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}

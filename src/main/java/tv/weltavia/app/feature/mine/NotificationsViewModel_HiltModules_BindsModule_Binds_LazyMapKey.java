/*
 * Pairs the view model's fully qualified class name, used as the lazy map key, with a typed field.
 */
package tv.weltavia.app.feature.mine;

public final class NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.mine.NotificationsViewModel";

  static NotificationsViewModel keepFieldType;
}

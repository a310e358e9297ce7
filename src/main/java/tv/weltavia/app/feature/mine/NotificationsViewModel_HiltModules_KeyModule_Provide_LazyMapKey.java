/*
 * Carries the class name string behind the lazy key, plus a field typed to that class.
 */
package tv.weltavia.app.feature.mine;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.mine.NotificationsViewModel";

  static NotificationsViewModel keepFieldType;
}

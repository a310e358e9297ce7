/*
 * Holds the view model's fully qualified class name as text, for use as the lazy map key of the
 * BindsModule entry.
 */
package tv.weltavia.app.feature.mine;

public final class FeedbackMineViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.mine.FeedbackMineViewModel";

  static FeedbackMineViewModel keepFieldType;
}

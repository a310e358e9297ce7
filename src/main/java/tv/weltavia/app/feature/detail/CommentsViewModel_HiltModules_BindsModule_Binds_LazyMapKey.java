/*
 * Holds the BindsModule key name for CommentsViewModel, matching its fully qualified name.
 */
package tv.weltavia.app.feature.detail;

public final class CommentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CommentsViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.detail.CommentsViewModel";
}

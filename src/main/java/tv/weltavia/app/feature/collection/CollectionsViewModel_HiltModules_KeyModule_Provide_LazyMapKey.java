/*
 * Keeps the KeyModule key name for CollectionsViewModel, which must equal the class's fully
 * qualified name.
 */
package tv.weltavia.app.feature.collection;

public final class CollectionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CollectionsViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.collection.CollectionsViewModel";
}

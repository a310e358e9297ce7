/*
 * Holds the KeyModule lazy key name for CollectionDetailViewModel; the string must match the
 * class's fully qualified name.
 */
package tv.weltavia.app.feature.collection;

public final class CollectionDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CollectionDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.collection.CollectionDetailViewModel";
}

/*
 * Same key name for KeyModule's entry; it must match LoginViewModel's fully qualified name.
 */
package tv.weltavia.app.feature.auth;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.auth.LoginViewModel";
}

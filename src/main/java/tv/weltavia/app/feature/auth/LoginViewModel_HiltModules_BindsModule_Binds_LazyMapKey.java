/*
 * Holds LoginViewModel's fully qualified name, the string its lazy class map key uses.
 */
package tv.weltavia.app.feature.auth;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "tv.weltavia.app.feature.auth.LoginViewModel";
}

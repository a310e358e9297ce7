/*
 * Declares the one method a component implements to inject a MainActivity instance.
 */
package tv.weltavia.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

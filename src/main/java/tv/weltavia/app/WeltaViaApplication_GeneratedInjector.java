/*
 * Declares the one method a component implements to inject WeltaViaApplication.
 */
package tv.weltavia.app;

public interface WeltaViaApplication_GeneratedInjector {
  void injectWeltaViaApplication(WeltaViaApplication weltaViaApplication);
}

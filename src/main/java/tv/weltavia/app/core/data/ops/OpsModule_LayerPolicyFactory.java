/*
 * Supplies LayerPolicy for Dagger from a Context and the SiteConfig, delegating to
 * OpsModule.layerPolicy and null-checking the result. SiteConfig here is the same injected type
 * that the session and crash recorder factories receive.
 */
package tv.weltavia.app.core.data.ops;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;

public final class OpsModule_LayerPolicyFactory implements Factory<LayerPolicy> {
  private final Provider<Context> contextProvider;

  private final Provider<SiteConfig> siteProvider;

  public OpsModule_LayerPolicyFactory(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    this.contextProvider = contextProvider;
    this.siteProvider = siteProvider;
  }

  /**
   * Resolves the context, then the site config, on every call and calls the module method again
   * each time.
   */
  @Override
  public LayerPolicy get() {
    return layerPolicy(contextProvider.get(), siteProvider.get());
  }

  public static OpsModule_LayerPolicyFactory create(Provider<Context> contextProvider,
      Provider<SiteConfig> siteProvider) {
    return new OpsModule_LayerPolicyFactory(contextProvider, siteProvider);
  }

  /**
   * Static path used by get; a null result from the module throws NullPointerException.
   */
  public static LayerPolicy layerPolicy(Context context, SiteConfig site) {
    return Preconditions.checkNotNullFromProvides(OpsModule.INSTANCE.layerPolicy(context, site));
  }
}

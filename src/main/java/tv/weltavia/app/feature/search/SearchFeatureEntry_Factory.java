/*
 * Supplies SearchFeatureEntry objects through Dagger's Factory interface; since the entry needs no
 * dependencies, one shared factory serves every caller.
 */
package tv.weltavia.app.feature.search;

import dagger.internal.Factory;

public final class SearchFeatureEntry_Factory implements Factory<SearchFeatureEntry> {
  @Override
  public SearchFeatureEntry get() {
    return newInstance();
  }

  public static SearchFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SearchFeatureEntry newInstance() {
    return new SearchFeatureEntry();
  }

  /**
   * The JVM builds INSTANCE when create first touches this holder, exactly once, with no locking
   * code.
   */
  private static final class InstanceHolder {
    private static final SearchFeatureEntry_Factory INSTANCE = new SearchFeatureEntry_Factory();
  }
}

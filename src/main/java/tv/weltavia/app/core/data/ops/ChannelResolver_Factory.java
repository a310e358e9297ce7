/*
 * Creates ChannelResolver for Dagger from a Context provider. Each get call reads the context and
 * constructs a new resolver through newInstance.
 */
package tv.weltavia.app.core.data.ops;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelResolver_Factory implements Factory<ChannelResolver> {
  private final Provider<Context> contextProvider;

  public ChannelResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChannelResolver get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only wraps the provider; the context is not read until get.
   */
  public static ChannelResolver_Factory create(Provider<Context> contextProvider) {
    return new ChannelResolver_Factory(contextProvider);
  }

  public static ChannelResolver newInstance(Context context) {
    return new ChannelResolver(context);
  }
}

/*
 * Supplies ErrorReportQueue for Dagger from a Context through OpsModule.errorReportQueue, with the
 * result null-checked. This type is an input to both the crash recorder factory and the uploader
 * factory.
 */
package tv.weltavia.app.core.data.ops;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OpsModule_ErrorReportQueueFactory implements Factory<ErrorReportQueue> {
  private final Provider<Context> contextProvider;

  public OpsModule_ErrorReportQueueFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Reads the context on each call and asks the module for a queue again.
   */
  @Override
  public ErrorReportQueue get() {
    return errorReportQueue(contextProvider.get());
  }

  public static OpsModule_ErrorReportQueueFactory create(Provider<Context> contextProvider) {
    return new OpsModule_ErrorReportQueueFactory(contextProvider);
  }

  public static ErrorReportQueue errorReportQueue(Context context) {
    return Preconditions.checkNotNullFromProvides(OpsModule.INSTANCE.errorReportQueue(context));
  }
}

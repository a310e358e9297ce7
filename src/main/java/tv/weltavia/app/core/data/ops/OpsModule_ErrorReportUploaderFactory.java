/*
 * Supplies ErrorReportUploader for Dagger from an OkHttpClient, the ErrorReportQueue and a
 * HostSelector, delegating to OpsModule.errorReportUploader. The queue type is shared with the
 * crash recorder factory.
 */
package tv.weltavia.app.core.data.ops;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import tv.weltavia.app.core.network.host.HostSelector;

public final class OpsModule_ErrorReportUploaderFactory implements Factory<ErrorReportUploader> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<ErrorReportQueue> queueProvider;

  private final Provider<HostSelector> hostSelectorProvider;

  public OpsModule_ErrorReportUploaderFactory(Provider<OkHttpClient> clientProvider,
      Provider<ErrorReportQueue> queueProvider, Provider<HostSelector> hostSelectorProvider) {
    this.clientProvider = clientProvider;
    this.queueProvider = queueProvider;
    this.hostSelectorProvider = hostSelectorProvider;
  }

  /**
   * Providers are read in the order client, queue, host selector. Whether the queue is one shared
   * instance depends on its binding's scope, which decides whether recorder and uploader hold the
   * same queue object.
   */
  @Override
  public ErrorReportUploader get() {
    return errorReportUploader(clientProvider.get(), queueProvider.get(), hostSelectorProvider.get());
  }

  public static OpsModule_ErrorReportUploaderFactory create(Provider<OkHttpClient> clientProvider,
      Provider<ErrorReportQueue> queueProvider, Provider<HostSelector> hostSelectorProvider) {
    return new OpsModule_ErrorReportUploaderFactory(clientProvider, queueProvider, hostSelectorProvider);
  }

  /**
   * Throws NullPointerException if the module returns null, so injection stops here.
   */
  public static ErrorReportUploader errorReportUploader(OkHttpClient client,
      ErrorReportQueue queue, HostSelector hostSelector) {
    return Preconditions.checkNotNullFromProvides(OpsModule.INSTANCE.errorReportUploader(client, queue, hostSelector));
  }
}

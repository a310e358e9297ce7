/*
 * Supplies CrashRecorder for Dagger by passing an ErrorReportQueue, the SiteConfig and the
 * SessionStore to OpsModule.crashRecorder. The queue type is the one
 * OpsModule_ErrorReportQueueFactory provides and OpsModule_ErrorReportUploaderFactory also
 * consumes, so the recorder and the uploader share that dependency type. A null from the module
 * method becomes a NullPointerException at injection.
 */
package tv.weltavia.app.core.data.ops;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.weltavia.app.core.common.SiteConfig;
import tv.weltavia.app.core.data.session.SessionStore;

public final class OpsModule_CrashRecorderFactory implements Factory<CrashRecorder> {
  private final Provider<ErrorReportQueue> queueProvider;

  private final Provider<SiteConfig> siteProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public OpsModule_CrashRecorderFactory(Provider<ErrorReportQueue> queueProvider,
      Provider<SiteConfig> siteProvider, Provider<SessionStore> sessionStoreProvider) {
    this.queueProvider = queueProvider;
    this.siteProvider = siteProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  /**
   * Each call resolves all three providers afresh, in the order queue, site, session store.
   */
  @Override
  public CrashRecorder get() {
    return crashRecorder(queueProvider.get(), siteProvider.get(), sessionStoreProvider.get());
  }

  public static OpsModule_CrashRecorderFactory create(Provider<ErrorReportQueue> queueProvider,
      Provider<SiteConfig> siteProvider, Provider<SessionStore> sessionStoreProvider) {
    return new OpsModule_CrashRecorderFactory(queueProvider, siteProvider, sessionStoreProvider);
  }

  public static CrashRecorder crashRecorder(ErrorReportQueue queue, SiteConfig site,
      SessionStore sessionStore) {
    return Preconditions.checkNotNullFromProvides(OpsModule.INSTANCE.crashRecorder(queue, site, sessionStore));
  }
}

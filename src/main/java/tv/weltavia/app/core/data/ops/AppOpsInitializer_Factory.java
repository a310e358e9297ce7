/*
 * Builds AppOpsInitializer for Dagger from a CrashRecorder, a ChannelResolver, a SessionStore and
 * an AuthRepository. get resolves them in that order and hands them to the constructor through
 * newInstance. OpsModule_CrashRecorderFactory also takes a SessionStore, so creating the
 * initializer can reach the session store provider twice: once inside the crash recorder and once
 * directly.
 */
package tv.weltavia.app.core.data.ops;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.data.session.AuthRepository;
import tv.weltavia.app.core.data.session.SessionStore;

public final class AppOpsInitializer_Factory implements Factory<AppOpsInitializer> {
  private final Provider<CrashRecorder> crashRecorderProvider;

  private final Provider<ChannelResolver> channelResolverProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<AuthRepository> authProvider;

  public AppOpsInitializer_Factory(Provider<CrashRecorder> crashRecorderProvider,
      Provider<ChannelResolver> channelResolverProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<AuthRepository> authProvider) {
    this.crashRecorderProvider = crashRecorderProvider;
    this.channelResolverProvider = channelResolverProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.authProvider = authProvider;
  }

  /**
   * If a provider throws, construction stops before the later providers are called, so later
   * dependencies are never resolved.
   */
  @Override
  public AppOpsInitializer get() {
    return newInstance(crashRecorderProvider.get(), channelResolverProvider.get(), sessionStoreProvider.get(), authProvider.get());
  }

  public static AppOpsInitializer_Factory create(Provider<CrashRecorder> crashRecorderProvider,
      Provider<ChannelResolver> channelResolverProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<AuthRepository> authProvider) {
    return new AppOpsInitializer_Factory(crashRecorderProvider, channelResolverProvider, sessionStoreProvider, authProvider);
  }

  /**
   * Calls the AppOpsInitializer constructor with the arguments in the same order as the fields.
   */
  public static AppOpsInitializer newInstance(CrashRecorder crashRecorder,
      ChannelResolver channelResolver, SessionStore sessionStore, AuthRepository auth) {
    return new AppOpsInitializer(crashRecorder, channelResolver, sessionStore, auth);
  }
}

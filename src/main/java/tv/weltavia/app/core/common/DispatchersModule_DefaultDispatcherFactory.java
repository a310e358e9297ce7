/*
 * Dagger factory for the default CoroutineDispatcher. It holds no state, so create() returns one
 * shared instance, and get() defers to DispatchersModule.defaultDispatcher, failing on a null
 * result.
 */
package tv.weltavia.app.core.common;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies the Default dispatcher from DispatchersModule.defaultDispatcher; the application scope
 * factory takes it as input.
 */
public final class DispatchersModule_DefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return defaultDispatcher();
  }

  public static DispatchersModule_DefaultDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher defaultDispatcher() {
    return Preconditions.checkNotNullFromProvides(DispatchersModule.INSTANCE.defaultDispatcher());
  }

  /**
   * Holder-class idiom: the JVM creates INSTANCE on the first create() call, thread-safely and
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final DispatchersModule_DefaultDispatcherFactory INSTANCE = new DispatchersModule_DefaultDispatcherFactory();
  }
}

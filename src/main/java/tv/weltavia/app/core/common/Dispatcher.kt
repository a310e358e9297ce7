/*
 * Qualifier telling Dagger which CoroutineDispatcher to inject, picked by a CbDispatchers tag.
 */
package tv.weltavia.app.core.common

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Dispatcher(val value: CbDispatchers)

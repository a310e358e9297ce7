/*
 * Dagger module binding the IO and Default dispatchers under Dispatcher qualifiers, then building
 * the singleton application scope on the Default one.
 */
package tv.weltavia.app.core.common

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
object DispatchersModule {

    /**
     * Unscoped, but every injection still gets the single Dispatchers.IO object.
     */
    @Provides
    @Dispatcher(CbDispatchers.IO)
    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Also injected into applicationScope below, so that scope runs on Default.
     */
    @Provides
    @Dispatcher(CbDispatchers.Default)
    fun defaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /**
     * 应用级协程 scope：`SupervisorJob` 让子任务独立失败不互相影响；使用 `Default`
     * dispatcher。
     */
    @Provides
    @Singleton
    @ApplicationScope
    fun applicationScope(
        @Dispatcher(CbDispatchers.Default) dispatcher: CoroutineDispatcher,
    ): CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
}

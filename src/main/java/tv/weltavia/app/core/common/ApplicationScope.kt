package tv.weltavia.app.core.common

import javax.inject.Qualifier

/**
 * 注入这个 qualifier 拿到应用级 [CoroutineScope]（SupervisorJob + Default dispatcher）。
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope

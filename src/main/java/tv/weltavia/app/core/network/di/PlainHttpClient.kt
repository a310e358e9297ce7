package tv.weltavia.app.core.network.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

/** 裸 OkHttp：引导校验、主机选择，以及 API 客户端的基础 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class PlainHttpClient

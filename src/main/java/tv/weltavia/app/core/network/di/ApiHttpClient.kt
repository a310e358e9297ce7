package tv.weltavia.app.core.network.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

/** Retrofit API 专用 OkHttp（由 NetworkFactory.apiClient 构建） */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiHttpClient

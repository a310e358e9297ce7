package tv.weltavia.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import tv.weltavia.app.core.common.SiteConfig

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Each comma-separated list is trimmed and blanks are dropped, so "a, ,b" yields [a, b]. A
     * single URL or key gives a one-element list. The Java system properties weltavia.baseUrls,
     * weltavia.masterKey, weltavia.bootstrapUrls and weltavia.bootstrapPublicKeys, when set, replace
     * the literals (e.g. to point a local run at the stub server).
     */
    @Provides @Singleton
    fun siteConfig(): SiteConfig = SiteConfig(
        "weltavia",
        System.getProperty("weltavia.masterKey", "YOUR_APP_KEY"),
        System.getProperty("weltavia.baseUrls", "https://site.example").split(',').map { it.trim() }.filter { it.isNotEmpty() },
        "剧海湾",
        "prod",
        "1.0.2",
        10002,
        debug = false,
        bootstrapUrls = System.getProperty("weltavia.bootstrapUrls", "https://bootstrap-host.example/app/bootstrap.json")
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() },
        bootstrapPublicKeys = System.getProperty("weltavia.bootstrapPublicKeys", "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEWSl1fnsG0SqSwu/rPV0ghIr+7wFgwlUOQTVbgb6qgS+Mmq2v70+DbdG4J5hqvn7CACb7f/VanquCyVOYTgHuZw==")
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() },
    )
}

/*
 * Dagger module that makes any injected PlayerControllerFactory resolve to
 * ExoPlayerControllerFactory.
 */
package tv.weltavia.app.core.player

import dagger.Binds
import dagger.Module

@Module
abstract class PlayerModule {

    @Binds
    abstract fun factory(impl: ExoPlayerControllerFactory): PlayerControllerFactory
}

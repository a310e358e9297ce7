/*
 * Lets callers create a controller with PlaybackRetryPolicy.default.
 */
@file:JvmName("ExoPlayerControllerKt")

package tv.weltavia.app.core.player

fun PlayerControllerFactory.create(): PlayerController = create(PlaybackRetryPolicy.default)

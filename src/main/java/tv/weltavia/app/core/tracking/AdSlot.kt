/*
 * Holds five compile-time string constants, each naming one ad slot placement.
 */
package tv.weltavia.app.core.tracking

/**
 * Well-known ad_slot_key values.
 */
object AdSlot {
    const val LAYER = "app_layer"
    const val PLAY = "app_play"
    const val DATA_LIST = "app_data_list"
    const val BLOCK_LIST = "app_block_list"
    const val BANNER_MOVIE = "app_banner_movie"
}

package tv.weltavia.app.core.designsystem.component

/**
 * Poster vs landscape card art; [ratio] is the card's width over its height.
 */
enum class CardOrientation(val ratio: Float) {
    Portrait(9f / 12f),
    Landscape(16f / 9f),
    ;

    companion object {
        /**
         * Only the exact lowercase "landscape" gives Landscape; null, other casing or any other
         * value falls back to Portrait.
         */
        fun from(value: String?): CardOrientation = when (value) {
            "landscape" -> Landscape
            else -> Portrait
        }
    }
}

package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

// sous-agregat de MineStats.top_genres : { name, count }
@Serializable
data class MineGenre(
    val name: String = "",
    val count: Int = 0,
)

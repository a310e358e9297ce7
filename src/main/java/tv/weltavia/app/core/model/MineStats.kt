package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// { counts: MineStatsCounts, top_genres: [MineGenre] }
@Serializable
data class MineStats(
    val counts: MineStatsCounts = MineStatsCounts(),
    @SerialName("top_genres") val topGenres: List<MineGenre> = emptyList(),
)

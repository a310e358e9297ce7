package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/**
 * 弹幕条目。
 *
 * - [id] 弹幕 ID（数值）
 * - [content] 弹幕文本
 * - [pos] 弹幕出现位置
 * - [color] 弹幕颜色（整数表示，默认 16777215）
 * - [mode] 弹幕模式
 */
@Serializable
data class DanmakuItem(
    val id: Long = 0,
    val content: String = "",
    val pos: Double = 0.0,
    val color: Long = 16777215L,
    val mode: Int = 0
)

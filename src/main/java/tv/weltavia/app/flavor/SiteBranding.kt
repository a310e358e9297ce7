/*
 * Supplies one app-wide CbPalette instance, built eagerly from twelve fixed ARGB colors passed by
 * position.
 */
package tv.weltavia.app.flavor

import androidx.compose.ui.graphics.Color

import tv.weltavia.app.core.designsystem.theme.CbPalette

/**
 * 站点品牌配色：[CbPalette] 的十二个颜色按构造顺序给出。
 */
object SiteBranding {
	/**
	 * Arguments are positional, so reordering them moves colors to different palette roles.
	 */
	val palette =
		CbPalette(
			Color(0xFF35C8FF),
			Color(0xFF0B111B),
			Color(0xFF0B111B),
			Color(0xFF151F2D),
			Color(0xFF223144),
			Color(0xFF182536),
			Color(0xFF344457),
			Color(0xFFF3F7FC),
			Color(0xFFA7B4C6),
			Color(0xFFFF8066),
			Color(0xFF33658A),
			Color(0xFFDC2626),
		)
}

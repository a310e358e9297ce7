/*
 * Renders one row of a lazy list: given scope and index, it looks up the item and calls content
 * with it. The call is skipped when the composer reports both inputs unchanged and skipping is
 * allowed.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class MineComponentsRailItemContentLambda(
    private val items: List<Any?>,
    private val content: (Any?, Composer, Int) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // 根据 scope 与 index 是否变化计算 dirty 位，均未变化时跳过重组
        var dirty = changed
        // scope gets its own bit field, where 2 marks it unchanged and 4 changed; bits the caller
        // already set there are kept as given.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping needs bits 0x80, 16 and 2 set, bit 1 clear and composer.skipping true;
        // otherwise content runs.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            val item = items.get(index)
            composer.startReplaceGroup(-1675777968)
            // changed is passed as 0, so content receives no stability hints about item.
            content(item, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

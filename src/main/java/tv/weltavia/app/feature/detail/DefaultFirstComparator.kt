/*
 * Comparator that sorts PlayLink values so default links come before the rest.
 */
package tv.weltavia.app.feature.detail

import kotlin.comparisons.compareValues
import tv.weltavia.app.core.model.PlayLink

/** Orders default links before the others. */
internal class DefaultFirstComparator<T> : Comparator<PlayLink> {
    /**
     * The arguments are swapped: if left is default and right is not, compareValues(false, true)
     * is negative, so left sorts first.
     */
    override fun compare(
        left: PlayLink,
        right: PlayLink,
    ): Int = compareValues(right.isDefault, left.isDefault)
}

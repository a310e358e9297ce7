/*
 * Holds the chosen value per dimension immutably, where a missing key reads as "" meaning all;
 * chips labels each chosen value from its dimension's options, else shows the raw value.
 */
package tv.weltavia.app.core.catalog

/** 当前多维已选值 key→value（""=该维「全部」）。不可变。 */
data class FilterSelection(val values: Map<String, String> = emptyMap()) {
    operator fun get(key: String): String = values[key].orEmpty()

    /**
     * Passing "" drops the key rather than storing it, which resets that dimension to all.
     */
    fun with(key: String, value: String): FilterSelection =
        copy(values = if (value.isEmpty()) values - key else values + (key to value))

    fun isEmpty(): Boolean = values.values.all { it.isEmpty() }

    /** 把已选（非「全部」）映射成 chip 展示（label 来自对应 dim 的选项）。 */
    fun chips(dims: List<FilterDim>): List<FilterOption> = dims.mapNotNull { d ->
        val v = get(d.key)
        if (v.isEmpty()) null
        else FilterOption(d.key, d.options.firstOrNull { it.value == v }?.label ?: v)
    }
}

package tv.weltavia.app.feature.detail.logic

import tv.weltavia.app.core.model.EpisodeRef

object EpisodeLogic {

    /**

     * Lists longer than this are split into groups. */

    const val GROUP_SIZE = 30

    /**

     * The grouping the picker should use: by the episodes' group labels when

     * there is more than one, otherwise chunks of [GROUP_SIZE]. Order is

     * preserved. Empty when the list is short enough to show flat.

     */

    fun groups(episodes: List<EpisodeRef>): List<EpisodeGroup> {

        if (episodes.size <= GROUP_SIZE) return emptyList()    // picker renders flat

        val seen: LinkedHashSet<String> = LinkedHashSet()

        for (e in episodes) if (e.groupLabel.isNotEmpty()) seen.add(e.groupLabel)

        // Group labels are used only when at least two distinct non-empty ones exist. A single
        // shared label falls back to numeric chunks.
        if (seen.size > 1) {

            val result: MutableList<EpisodeGroup> = ArrayList()

            for (label in seen) {

                val eps: MutableList<EpisodeRef> = ArrayList()

                for (e in episodes) if (e.groupLabel == label) eps.add(e)

                result.add(EpisodeGroup(label, eps))

            }

            val rest: MutableList<EpisodeRef> = ArrayList()

            for (e in episodes) if (e.groupLabel.isEmpty()) rest.add(e)

            // Unlabelled episodes go last under "其他", so every episode lands in exactly one group.
            if (!rest.isEmpty()) result.add(EpisodeGroup("其他", rest))

            return result

        }

        val result: MutableList<EpisodeGroup> = ArrayList()

        var start = 1

        var list: List<EpisodeRef>

        var label: String

        val chunks: Iterator<List<EpisodeRef>> = episodes.chunked(GROUP_SIZE).iterator()

        while (chunks.hasNext()) {

            list = chunks.next()

            // Labels are 1-based and inclusive. For example, 65 episodes give "1–30", "31–60",
            // "61–65".
            label = start.toString() + "–" + (start + list.size - 1)

            start += list.size

            result.add(EpisodeGroup(label, list))

        }

        return result

    }

    /** Index of the group holding the episode, or 0 when none of them do. */

    fun groupIndexOf(groups: List<EpisodeGroup>, episodeId: Long?): Int {

        if (episodeId == null) return 0

        val idx = groups.indexOfFirst { g: EpisodeGroup -> g.episodes.any { it.id == episodeId } }

        // This also returns 0 for an empty groups list, so the result is not always a valid index.
        return if (idx >= 0) idx else 0

    }

    /** 是否为合集类型。 */

    fun isCompilation(episodeKind: String): Boolean {

        return episodeKind == "compilation"

    }

    /** 计数单位：合集为"段"，否则为"集"。 */

    fun unit(episodeKind: String): String {

        return if (isCompilation(episodeKind)) "段" else "集"

    }

    /** 选集格子文字：合集为"第 N 段"，否则为序号本身。 */

    fun cellText(index: Int, episodeKind: String): String {
        if (isCompilation(episodeKind)) return "第 ${index + 1} 段"
        return (index + 1).toString()
    }

    /** Compilation cell subtitle = the episode's own range ("20–22 话"), else its name. */
    fun compilationRange(ep: EpisodeRef): String =
        if (ep.epStart != null && ep.epEnd != null) "${ep.epStart}–${ep.epEnd} 话" else ep.name


    /**
     * Numeric names are wrapped as "第N集". An empty name falls back to the 1-based position.
     */
    fun displayName(ep: EpisodeRef, index: Int, episodeKind: String): String {
        if (isCompilation(episodeKind)) return "第 ${index + 1} 段"

        // A purely numeric name becomes "第N集"; any other non-empty name is shown as is.
        if (ep.name.isNotEmpty() && ep.name.all { it.isDigit() }) return "第${ep.name}集"

        return if (!ep.name.isEmpty()) ep.name else "第${index + 1}集"
    }


    fun currentEpisodeId(episodes: List<EpisodeRef>): Long? {
        // Falls back to the first episode when none is marked current. The result is null only for
        // an empty list.
        return (episodes.firstOrNull { e: EpisodeRef -> e.current } ?: episodes.firstOrNull())?.id
    }

    fun nextEpisode(episodes: List<EpisodeRef>, currentId: Long?): EpisodeRef? {
        val i: Int = episodes.indexOfFirst { it.id == currentId }
        // An unknown id or the last episode both give null.
        return if (i >= 0) episodes.getOrNull(i + 1) else null
    }

    fun prevEpisode(episodes: List<EpisodeRef>, currentId: Long?): EpisodeRef? {
        val i: Int = episodes.indexOfFirst { it.id == currentId }
        // Requiring i > 0 makes both the first episode and an unknown id give null.
        return if (i > 0) episodes[i - 1] else null
    }
}

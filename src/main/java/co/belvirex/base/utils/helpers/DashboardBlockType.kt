/*
 * Maps home block type strings to fixed RecyclerView view types; null or unmatched strings become
 * UNKNOWN.
 */
package co.belvirex.base.utils.helpers

/**
 * Home block types; value is the RecyclerView view type.
 */
enum class DashboardBlockType(val value: Int, private val key: String?) {
    SLIDER(0, "slider"),
    COLLECTION(1, "collection"),
    GRID(2, "grid"),
    BANNER(3, "banner"),
    WEB_PAGE(4, "webpage"),
    SEARCH(5, "search"),
    VIDEO(6, "video"),
    UNKNOWN(-1, null);

    companion object {
        /**
         * Exact, case-sensitive match, so "Slider" gives UNKNOWN.
         */
        fun fromString(type: String?): DashboardBlockType =
            values().firstOrNull { it.key != null && it.key == type } ?: UNKNOWN
    }
}

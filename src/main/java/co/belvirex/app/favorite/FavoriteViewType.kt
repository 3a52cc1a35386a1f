/*
 * Maps the wish-list row kinds to the integer view types RecyclerView uses.
 */
package co.belvirex.app.favorite

enum class FavoriteViewType(val value: Int) {
    HEADER(0),
    ITEM(1)
}

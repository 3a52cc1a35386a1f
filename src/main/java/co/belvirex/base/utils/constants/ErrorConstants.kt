/*
 * Error message strings for failures loading the wishlist from its two sources.
 */
package co.belvirex.base.utils.constants

object ErrorConstants {
    const val FETCH_WISHLIST_ERROR = "Error fetching simplistic wishlist"
    const val FETCH_LOCAL_WISHLIST_ERROR = "Error fetching local wishlist"
}

/*
 * Converts between menu navigation targets and their string identifiers. fromString reads an
 * incoming type and identifier, and getAsString gives the identifier back.
 */
package co.belvirex.app.main.utils

enum class MenuDestination {
    SIDE_MENU,
    COLLECTIONS,
    CART,
    ORDERS,
    MY_ACCOUNT,
    WISH_LIST,
    WEB_PAGE,
    UNKNOWN,
    KUSTOMER;

    /**
     * WISH_LIST, WEB_PAGE and UNKNOWN all give an empty string, so a WISH_LIST parsed from
     * "wishlist" does not map back to "wishlist".
     */
    fun getAsString(): String {
        return when (this) {
            SIDE_MENU -> "sideMenu"
            COLLECTIONS -> "browse"
            CART -> "NavCart"
            ORDERS -> "ordersViewController"
            MY_ACCOUNT -> "myAccountView"
            KUSTOMER -> "kustomer"
            else -> ""
        }
    }

    companion object {
        /**
         * A type of "webpage" wins whatever the string is. Otherwise a null or unmatched string
         * gives UNKNOWN.
         */
        fun fromString(type: String?, string: String?): MenuDestination {
            return when(type){
                "webpage" -> WEB_PAGE
                else -> when(string){
                    "sideMenu" -> SIDE_MENU
                    "browse" -> COLLECTIONS
                    "NavCart" -> CART
                    "ordersViewController" -> ORDERS
                    "myAccountView" -> MY_ACCOUNT
                    "kustomer" -> KUSTOMER
                    "wishlist" -> WISH_LIST
                    else -> UNKNOWN
                }
            }
        }
    }
}

/*
 * String keys kept in one object so that code storing a value and code reading it back use the
 * same text.
 */
package co.belvirex.base.utils.constants

object Parameters {

    const val PARSE_USER = "parse_user"

    /**
     * The key texts mix camel case and snake case, so use the constant and never retype the
     * string, or a lookup will miss.
     */
    const val NAVIGATION_ITEM = "navigationItem"
    const val HINT = "hint"
    const val URL = "url"
    const val TITLE = "title"

    const val PRODUCT = "product"
    const val PRODUCT_ID = "product_id"
    const val PRODUCT_HANDLE = "product_handle"
    const val VARIANT_ID = "variant_id"
    const val COLLECTION = "collection"
    const val COLLECTION_ID = "collection_id"
    const val PRODUCT_WITH_REVIEWS = "product_with_reviews"
    const val PRODUCT_DESCRIPTION = "productDescription"
    const val SHIPPING_RATES = "shipping_rates"

    const val SHOW_EXIT_PREVIEW = "show_exit_preview"
    const val SHOULD_ANIMATE = "should_animate"

    const val EMAIL = "email"
}

/*
 * Collection limits kept as compile-time constants: 50 for lists, 3 for preview products.
 */
package co.belvirex.base.utils.constants

object CollectionConstants {
    const val MAX_NUMBER_OF_COLLECTIONS_FOR_LIST = 50
    const val NUMBER_OF_PREVIEW_PRODUCTS = 3
}

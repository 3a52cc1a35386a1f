/*
 * String constants for two aspect ratio specifications, "H,1:1" and "H,2:3", and six layout
 * element keys, all compile-time values.
 */
package co.belvirex.base.utils.constants

object LayoutConstants {
    const val ASPECT_SQUARE = "H,1:1"
    const val ASPECT_RECTANGLE = "H,2:3"

    const val IMAGE = "image"
    const val IMAGE_CARD = "imageCard"
    const val ITEM_NAME = "itemName"
    const val ITEM_PRICE = "itemPrice"
    const val ITEM_PRICE_COMPARE_AT = "itemPriceCompareAt"
    const val SOLD_OUT = "soldOut"
}

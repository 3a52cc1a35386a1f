/*
 * Contract each backing wishlist source implements; WishListDataSource picks one, and the list
 * passed to the add and remove listeners becomes its cached list.
 */
package co.belvirex.base.utils.dataSources.wishlist

import co.belvirex.base.models.WishList
import com.shopify.buy3.Storefront

interface WishlistInterface {
    fun fetchWishlist(success: (WishList?) -> Unit, onError: (Throwable?) -> Unit)
    fun addItemToWishlist(
        customerId: String?,
        variant: Storefront.ProductVariant,
        product: Storefront.Product,
        listener: ((WishList?) -> Unit)?
    )

    fun removeVariantFromWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        listener: ((WishList?) -> Unit)?
    )
}

/*
 * Contract for wishlist access: an enabled check, a fetch, a product and variant membership test,
 * and add or remove by variant, with callbacks receiving the resulting list.
 */
package co.belvirex.base.utils.dataSources.wishlist

import co.belvirex.base.models.WishList
import com.shopify.buy3.Storefront

interface WishListDataSourceInterface {
    fun isWishListEnabled(): Boolean
    fun fetchWishList(success: (WishList?) -> Unit, onError: (Throwable?) -> Unit)
    fun clearData()
    fun checkInList(productId: String, variantId: String, listener: (Boolean) -> Unit)
    /**
     * The listener defaults to null, so callers can skip waiting for the updated list.
     */
    fun addItemToWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        product: Storefront.Product,
        listener: ((WishList?) -> Unit)? = null
    )

    fun removeVariantFromWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        listener: ((WishList?) -> Unit)? = null
    )
}

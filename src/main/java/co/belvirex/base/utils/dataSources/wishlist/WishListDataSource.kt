/*
 * Routes wishlist calls to whichever backing source is enabled and keeps the last list it received
 * in memory. Fetches serve that cached list until clearData resets it, while add and remove
 * replace it with the list their source hands back. When neither source is enabled, calls do
 * nothing and no callback is invoked.
 */
package co.belvirex.base.utils.dataSources.wishlist

import co.belvirex.base.models.WishList
import com.shopify.buy3.Storefront

object WishListDataSource : WishListDataSourceInterface {

    private var wishList: WishList? = null

    // Read on every call, so the App loaded last decides.
    private val isSimplisticEnabled get() = SimplisticDataSource.isEnabled()
    private val isLocalWishListEnabled get() = LocalWishlistDataSource.isEnabled()

    /**
     * SimplisticDataSource wins when both are enabled; null means no source, and every caller
     * skips the work through a safe call.
     */
    private fun getDataSource(): WishlistInterface? {
        return when {
            isSimplisticEnabled -> SimplisticDataSource
            isLocalWishListEnabled -> LocalWishlistDataSource
            else -> null
        }
    }

    override fun isWishListEnabled(): Boolean {
        return when {
            isSimplisticEnabled || isLocalWishListEnabled -> true
            else -> false
        }
    }

    // Serves the cached list when present, otherwise loads it from the active source
    override fun fetchWishList(success: (WishList?) -> Unit, onError: (Throwable?) -> Unit) {
        wishList?.let {
            success.invoke(it)
        } ?: run {
            // With no active source neither success nor onError runs, so the caller gets no
            // callback at all.
            getDataSource()?.fetchWishlist({
                wishList = it
                success(it)
            }, onError)
        }
    }

    override fun clearData() {
        wishList = null
    }

    override fun checkInList(productId: String, variantId: String, listener: (Boolean) -> Unit) {
        // The empty error handler means the listener fires only on success; a null list or null
        // items count as not in the list.
        fetchWishList({
            val isInWishList = it?.items?.any { item ->
                item.productId == productId && item.variantId == variantId
            } ?: false

            listener.invoke(isInWishList)
        }, {})
    }

    override fun addItemToWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        product: Storefront.Product,
        listener: ((WishList?) -> Unit)?
    ) {
        // The cache is replaced even when the source returns null, so the next fetch reloads from
        // the source.
        getDataSource()?.addItemToWishlist(customerId, variant, product) {
            wishList = it
            listener?.invoke(it)
        }
    }

    override fun removeVariantFromWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        listener: ((WishList?) -> Unit)?
    ) {
        getDataSource()?.removeVariantFromWishList(customerId, variant) {
            wishList = it
            listener?.invoke(it)
        }
    }
}

/*
 * Keeps the wishlist on the device through PreferencesHelper instead of a server, and is enabled
 * only when the LOCAL_WISHLIST integration is configured. Add and remove both copy the stored
 * items, edit the copy, then hand it to updateWishlist, which writes it back and calls the
 * listener with the saved list. The customerId argument is ignored, so every user of the device
 * shares one list.
 */
package co.belvirex.base.utils.dataSources.wishlist

import co.belvirex.base.models.WishItem
import co.belvirex.base.models.WishList
import co.belvirex.base.models.settings.Integration
import co.belvirex.base.utils.enums.IntegrationsValues
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.RawIdHelper

import com.shopify.buy3.Storefront

object LocalWishlistDataSource : WishlistInterface {

    private fun getLocalWishListIntegration(): Integration? =
            IntegrationsValues.getIntegration(IntegrationsValues.LOCAL_WISHLIST)

    fun isEnabled(): Boolean = getLocalWishListIntegration() != null

    /**
     * If reading or the success callback throws, onError gets a generic Throwable and the original
     * exception is not passed on.
     */
    override fun fetchWishlist(success: (WishList?) -> Unit, onError: (Throwable?) -> Unit) {
        try {
            success(PreferencesHelper.getLocalWishlist())
        } catch (e: Exception) {
            onError(Throwable("Error fetching local wishlist"))
        }
    }

    override fun addItemToWishlist(
        customerId: String?,
        variant: Storefront.ProductVariant,
        product: Storefront.Product,
        listener: ((WishList?) -> Unit)?
    ) {
        val items = getItems()
        // Nothing checks for an existing entry, so adding the same variant twice stores two items.
        items.add(WishItem(product.handle, RawIdHelper.rawId(product), RawIdHelper.rawId(variant)))
        updateWishlist(items, listener)
    }

    override fun removeVariantFromWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        listener: ((WishList?) -> Unit)?
    ) {
        val items = getItems()
        // Matching is by raw variant id, so every entry for that variant goes, duplicates
        // included.
        items.removeAll { it.variantId == RawIdHelper.rawId(variant) }
        updateWishlist(items, listener)
    }

    /**
     * A mutable copy lets callers edit the items before updateWishlist saves them.
     */
    private fun getItems(): MutableList<WishItem> = PreferencesHelper.getLocalWishlist().items.toMutableList()

    /**
     * The listener runs only after setLocalWishlist, so it always sees the stored state.
     */
    private fun updateWishlist(items: MutableList<WishItem>, listener: ((WishList) -> Unit)?) {
        val wishlist = PreferencesHelper.getLocalWishlist()
        wishlist.items = items
        PreferencesHelper.setLocalWishlist(wishlist)
        listener?.invoke(wishlist)
    }
}

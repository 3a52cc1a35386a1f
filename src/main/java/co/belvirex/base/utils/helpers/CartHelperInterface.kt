/*
 * Declares the cart contract that CartHelper implements. It covers the cart contents, the cached
 * checkout and wallet state, and the edits that change the contents. It also covers observer
 * registration and the checkout, discount, gift card and wallet payment steps, which report
 * results through success and failure callbacks.
 */
package co.belvirex.base.utils.helpers

import co.belvirex.base.models.app.CartItem

import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.shopify.buy3.GraphError
import com.shopify.buy3.MutationGraphCall
import com.shopify.buy3.Storefront

interface CartHelperInterface {
    var maskedWallet: MaskedWallet?
    var products: List<CartItem>
    var checkout: Storefront.Checkout?

    fun initCart()

    fun completeCheckout(fullWallet: FullWallet?, success: (Storefront.Payment) -> Unit, failure: (GraphError) -> Unit)

    fun requestFullWallet()

    fun updateCheckout(maskedWallet: MaskedWallet?, success: (List<Storefront.ShippingRate>) -> Unit, failure: (GraphError) -> Unit)

    /**
     * Takes CartHelper's own ObserverOptions, so this interface depends on that implementation.
     */
    fun observe(observer: CartHelper.ObserverOptions, action: (checkout: Storefront.Checkout?, products: List<CartItem>) -> Unit)

    fun addProduct(product: CartItem)

    fun addItemCount(product: CartItem)

    fun decreaseItemCount(product: CartItem)

    /**
     * A null return means no request was started, for example when a checkout is already cached.
     */
    fun checkout(userEmail: String?, success: (Storefront.Checkout) -> Unit, failure: (Exception) -> Unit): MutationGraphCall?

    fun applyDiscount(code: String, userEmail: String?, success: (Storefront.CheckoutDiscountCodeApplyPayload) -> Unit, failure: (Exception) -> Unit): MutationGraphCall?

    fun applyGiftCard(giftCard: String, userEmail: String?, success: (Storefront.CheckoutGiftCardApplyPayload) -> Unit, failure: (Exception) -> Unit): MutationGraphCall?

    fun clear()
}

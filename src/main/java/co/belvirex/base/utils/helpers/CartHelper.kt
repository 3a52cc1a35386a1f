/*
 * Holds the app's single shopping cart in memory and drives its checkout through Shopify
 * storefront calls and Google wallet objects. Cart edits change products, drop the cached checkout
 * and push the new state to registered observers. checkout() creates and caches a checkout that
 * the discount, gift card, address and payment calls then reuse. It must therefore succeed before
 * updateCheckout and completeCheckout can do anything.
 */
package co.belvirex.base.utils.helpers

import co.belvirex.base.models.app.CartItem
import co.belvirex.base.utils.dataSources.CheckoutDataSource
import co.belvirex.base.utils.dataSources.ShopifyHelper
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource

import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.shopify.buy3.GraphError
import com.shopify.buy3.MutationGraphCall
import com.shopify.buy3.Storefront

object CartHelper : CartHelperInterface {

    /**
     * Saved by updateCheckout and read later by requestFullWallet.
     */
    override var maskedWallet: MaskedWallet? = null
    /**
     * Assigning a new list notifies observers, but changing an item's count in place does not, so
     * code that mutates count calls notifyObservers itself.
     */
    override var products: List<CartItem> = emptyList()
        set(value) {
            field = value
            notifyObservers()
        }
    /**
     * Every cart edit sets this to null, so the next checkout() builds a new checkout from the
     * current products.
     */
    override var checkout: Storefront.Checkout? = null

    /**
     * Holds at most one entry per ObserverOptions value; observe enforces this.
     */
    private var observers = listOf<CartObserver>()

    override fun initCart() {
        PreferencesHelper.getCartItems()?.let {
            val productIds = it.map { it.productId }
            // The failure callback is empty, so a failed lookup leaves products as they were.
            ShopifyProductsDataSource.findProductsById(
                productIds,
                success = { foundProducts ->
                    // Rebuild the cart from stored items whose product and variant can still be resolved
                    products = it.mapNotNull { rep ->
                        val product = foundProducts.firstOrNull { found -> found.id.toString() == rep.productId }
                        val variant = product?.variants?.edges?.map { edge -> edge.node }
                            ?.firstOrNull { node -> node.id.toString() == rep.variantId }
                        // Ids are compared as strings, and a stored item whose product or variant
                        // is no longer found is dropped from the rebuilt cart.
                        if (product != null && variant != null) CartItem(product, variant, rep.count) else null
                    }
                },
                failure = {}
            )

        }
    }

    /**
     * Pays for the cached checkout, so checkout() must have succeeded first; both callbacks are
     * passed straight to CheckoutDataSource.
     */
    override fun completeCheckout(fullWallet: FullWallet?, success: (Storefront.Payment) -> Unit, failure: (GraphError) -> Unit) {
        safeLet(checkout, fullWallet) { inCheckout, inFullWallet ->
            CheckoutDataSource.completeCheckout(
                inCheckout,
                inFullWallet,
                success,
                failure
            )
        }
    }

    override fun requestFullWallet() {
        ShopifyHelper.requestFullWallet(maskedWallet)
    }

    override fun updateCheckout(maskedWallet: MaskedWallet?, success: (List<Storefront.ShippingRate>) -> Unit, failure: (GraphError) -> Unit) {
        // Stored before the null check, so requestFullWallet can use this wallet even when no
        // checkout exists yet.
        this.maskedWallet = maskedWallet
        safeLet(checkout, maskedWallet) { innerCheckout, innerMaskedWallet ->
            CheckoutDataSource.updateCheckout(
                innerCheckout.id,
                innerMaskedWallet,
                {
                    // The rates are not ready in the address update's answer: poll them first.
                    ShopifyHelper.fetchShippingRates(innerCheckout.id, {
                        val shipping = it.availableShippingRates.shippingRates
                        // The first returned rate is applied, while success receives the whole list;
                        // an address with no rates is a failure.
                        val rate = shipping.firstOrNull() ?: return@fetchShippingRates failure(GraphError("No shipping rates for this address"))
                        CheckoutDataSource.updateCheckout(
                            innerCheckout.id,
                            rate,
                            {
                                // Caches the checkout that has the rate applied and updates the
                                // pay cart's shipping from it before reporting success.
                                checkout = it.checkout
                                ShopifyHelper.updatePayCartShipping(it.checkout)
                                success(shipping)
                            },
                            failure
                        )
                    }, failure)
                },
                failure
            )
        }
    }

    override fun observe(observer: ObserverOptions, action: (checkout: Storefront.Checkout?, products: List<CartItem>) -> Unit) {
        // Registering again under the same option replaces the earlier action instead of adding a
        // second one.
        observers = observers.filter { it.observer != observer }
        observers += CartObserver(observer, action)
        // The new action runs at once with the current state, so the caller does not wait for the
        // next change.
        action(checkout, products)
    }

    override fun addProduct(product: CartItem) {
        invalidateCheckout()

        // Items match only when both product and variant ids match. For example, adding a variant
        // already at count 2 makes it 3, while a new pair is appended with its own count.
        products.firstOrNull {
            it.product.id == product.product.id &&
            it.variant.id == product.variant.id
        }?.let {
            it.count++
            notifyObservers()
        } ?: run {
            products += product
        }
    }

    override fun addItemCount(product: CartItem) {
        invalidateCheckout()

        product.count++
        notifyObservers()
    }

    override fun decreaseItemCount(product: CartItem) {
        invalidateCheckout()

        // Count may reach 0 here, and the filter then removes the item (1 becomes 0, so the item
        // leaves the list); the assignment notifies observers.
        product.count--
        products = products.filter { it.count >= 1 }
    }

    override fun checkout(
        userEmail: String?,
        success: (Storefront.Checkout) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {
        // Copied to a local so the null check holds inside both branches.
        val currentCheckout = checkout
        return if (currentCheckout == null) {
            CheckoutDataSource.createCheckout(products, userEmail, { payload ->
                val newCheckout = payload.checkout
                // A payload without a checkout is reported with the first user error's message,
                // which is null when there are no user errors.
                if (newCheckout != null) {
                    checkout = newCheckout
                    success(newCheckout)
                } else failure(Exception(payload.userErrors.firstOrNull()?.message))
            }, failure)
        } else {
            // A cached checkout is handed back synchronously with no request, which is why null is
            // returned instead of a call.
            success(currentCheckout)
            null
        }
    }

    override fun applyDiscount(
        code: String,
        userEmail: String?,
        success: (Storefront.CheckoutDiscountCodeApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? =
        CheckoutDataSource.applyDiscount(products, userEmail, code, checkout, {
            // Any user error discards the checkout, so the next checkout() starts a fresh one;
            // success still receives the payload with its errors.
            checkout = if (it.userErrors.isEmpty()) it.checkout else null
            success(it)
            notifyObservers()
        }, { failure(it) })

    override fun applyGiftCard(
        giftCard: String,
        userEmail: String?,
        success: (Storefront.CheckoutGiftCardApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? = CheckoutDataSource.applyGiftCard(
        products,
        userEmail,
        giftCard,
        checkout,
        {
            // Same rule as for discounts: a rejected gift card clears the cached checkout.
            checkout = if (it.userErrors.isEmpty()) it.checkout else null
            success(it)
            notifyObservers()
        },
        failure
    )

    override fun clear() {
        invalidateCheckout()
        products = emptyList()
    }

    /**
     * Does not notify; every caller notifies afterwards, either through the products setter or
     * through notifyObservers.
     */
    private fun invalidateCheckout() {
        checkout = null
    }

    private fun notifyObservers() {
        observers.forEach { it.action(checkout, products) }
    }

    /**
     * Pairs an action with its ObserverOptions key, which observe uses to replace earlier
     * registrations.
     */
    data class CartObserver(
        val observer: ObserverOptions,
        val action: (checkout: Storefront.Checkout?, products: List<CartItem>) -> Unit
    )

    /**
     * Each value names one observer slot, holding a single action.
     */
    enum class ObserverOptions {
        CART_VIEW_MODEL,
        MAIN_VIEW_MODEL
    }
}

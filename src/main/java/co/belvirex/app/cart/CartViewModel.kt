/*
 * Runs the cart screen. It listens to cartHelper for cart changes and publishes the items, count,
 * subtotal, total, discount state and gift card state through LiveData, and it starts web or
 * Google Pay checkout. Discount codes and gift cards are kept in preferences so they can be
 * reapplied. reapplyDiscount chains the calls: the discount is applied first, and the gift card is
 * applied from its callback. After a web checkout starts, the checkout is polled until an order
 * result comes back, and then the cart is cleared.
 */
package co.belvirex.app.cart

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import co.belvirex.base.models.app.CartItem
import co.belvirex.base.models.cart.GiftCard
import co.belvirex.base.utils.LogInterface
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.dataSources.CheckoutDataSource
import co.belvirex.base.utils.dataSources.CheckoutDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyHelper
import co.belvirex.base.utils.dataSources.ShopifyHelperInterface
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.UserDataSourceInterface
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.CartHelperInterface
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.PreferencesHelperInterface

import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.shopify.buy3.MutationGraphCall
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront

import java.math.BigDecimal

/**
 * Each collaborator defaults to a shared object and can be swapped through the constructor.
 */
class CartViewModel(
    private var cartHelper: CartHelperInterface = CartHelper,
    private var preferencesHelper: PreferencesHelperInterface = PreferencesHelper,
    private var userDataSource: UserDataSourceInterface = UserDataSource,
    private var shopifyHelper: ShopifyHelperInterface = ShopifyHelper,
    private var checkoutDataSource: CheckoutDataSourceInterface = CheckoutDataSource,
    private var logger: LogInterface = Logger
) : ViewModel() {

    /**
     * Holds the last checkout mutation. checkout and androidPayCheckout cancel it before starting
     * another, so only the newest one can report back.
     */
    private var checkoutSubscription: MutationGraphCall? = null
    /**
     * Replaced on every pollForCheckout call, and the previous poll is cancelled first.
     */
    private var pollSubscription: QueryGraphCall? = null

    var productsLiveData = MutableLiveData<List<CartItem>>()
    var itemsCountLiveData = MutableLiveData<Int>()
    var subtotalLiveData = MutableLiveData<String>()
    var totalLiveData = MutableLiveData<String>()
    var discountMessageLiveData = MutableLiveData<String?>()
    var discountErrorLiveData = MutableLiveData<String?>()
    var giftCardMessageLiveData = MutableLiveData<BigDecimal?>()
    var giftCardErrorLiveData = MutableLiveData<String?>()

    var loadingLiveData = MutableLiveData<Boolean>()
    var checkoutURLLiveData = MutableLiveData<String>()
    var googlePaySuccessLiveData = MutableLiveData<String>()
    var shippingRatesLiveData = MutableLiveData<List<Storefront.ShippingRate>?>()
    var errorLiveData = MutableLiveData<String>()

    init {
        // observe runs the action at once: the only reapply of the stored codes when the cart opens.
        cartHelper.observe(CartHelper.ObserverOptions.CART_VIEW_MODEL) { checkout, items ->
            preferencesHelper.setCartItems(items.map { it.asRep })
            productsLiveData.postValue(items.reversed())

            // Sums the per-item quantities, not the number of lines. For example, items with
            // counts 2 and 3 give 5.
            itemsCountLiveData.postValue(items.fold(0) { acc, current ->
                acc.plus(current.count)
            })

            // The total comes from the server checkout and is an empty string when there is no
            // checkout or paymentDue. The subtotal below is instead computed locally from the
            // items.
            totalLiveData.postValue(checkout?.paymentDue?.asCurrency.orEmpty())
            // The fold starts at ZERO, so an empty cart yields 0 rather than null. For example,
            // item subtotals of 10.00 and 5.50 give 15.50.
            val subtotal = items.map { it.subtotal }.fold(BigDecimal.ZERO) { acc: BigDecimal?, value: BigDecimal ->
                acc?.add(value)
            }
            subtotalLiveData.postValue(subtotal?.asCurrency.orEmpty())

            // Republishes the stored gift card amount without calling the server.
            preferencesHelper.getGiftCard()?.value?.let { updateGiftCardValue(it) }

            checkDiscount()

            // Without a subtotal price, reset an empty cart or reapply the stored discount and gift card
            if (checkout?.subtotalPrice == null) {
                if (items.isEmpty()) {
                    resetDiscountAndGiftCardMessage()
                } else {
                    reapplyDiscount()
                }
            }
        }
    }

    /**
     * Turns loading on and fetches the email, then creates the checkout. On success it publishes
     * webUrl and starts polling. Failures go to onError, which turns loading off.
     */
    fun checkout() {
        loadingLiveData.postValue(true)
        checkoutSubscription?.cancel()
        userDataSource.getUserEmail(::onError) { email ->
            checkoutSubscription = cartHelper.checkout(email, {
                loadingLiveData.postValue(false)
                checkoutURLLiveData.postValue(it.webUrl)
                pollForCheckout(it)
            }, ::onError)
        }
    }

    /**
     * A non-empty errorMessage takes priority. Otherwise ready means success, which clears the
     * cart and the stored codes, and anything else posts a generic error. Loading is turned off in
     * every result case and on failure, but a failure is only logged.
     */
    fun finishCheckout(fullWallet: FullWallet?) {
        cartHelper.completeCheckout(fullWallet, {
            if (it.errorMessage != null && it.errorMessage?.isNotEmpty() == true) {
                errorLiveData.postValue(it.errorMessage)
            } else if (it.ready) {
                // Posts null if no wallet was given.
                googlePaySuccessLiveData.postValue(fullWallet?.email)
                cartHelper.clear()
                resetDiscountAndGiftCardMessage()
            } else {
                errorLiveData.postValue("Failed to process payment")
            }

            loadingLiveData.postValue(false)
        }, {
            loadingLiveData.postValue(false)
            logger.logError("finishCheckout", it.localizedMessage, it)
        })
    }

    /**
     * Only publishes shipping rates. A failure is logged, and neither loading nor errorLiveData is
     * touched.
     */
    fun updateCheckout(maskedWallet: MaskedWallet?) {
        cartHelper.updateCheckout(maskedWallet, {
            shippingRatesLiveData.postValue(it)
        }, {
            logger.logError("UpdateCheckout", it.localizedMessage, it)
        })
    }

    /**
     * Same flow as checkout, but the created checkout is handed to shopifyHelper instead of
     * exposing a URL, and no polling is started.
     */
    fun androidPayCheckout(context: Context) {
        loadingLiveData.postValue(true)
        checkoutSubscription?.cancel()
        userDataSource.getUserEmail(::onError) { email ->
            checkoutSubscription = cartHelper.checkout(email, {
                loadingLiveData.postValue(false)
                shopifyHelper.androidPayCheckout(context, it)
            }, {
                onError(it)
            })
        }
    }

    /**
     * Loading is turned on here but not off. In this class, finishCheckout and onError are what
     * turn it off.
     */
    fun submitOrder() {
        loadingLiveData.postValue(true)
        cartHelper.requestFullWallet()
    }

    /**
     * On success the code is stored and shown. On a user error, the first message is posted with
     * "Discount code " removed, so "Discount code not found" becomes "not found", and the stored
     * code is cleared. checkGiftCard runs in every outcome so a chained gift card reapply still
     * happens.
     */
    fun applyDiscount(code: String, checkGiftCard: Boolean = false) {
        userDataSource.getUserEmail(::onError) { email ->
            cartHelper.applyDiscount(code, email, {
                if (it.userErrors.isEmpty()) {
                    updateDiscountMessage(code)
                } else {
                    it.userErrors.getOrNull(0)?.let {
                        discountErrorLiveData.postValue(it.message.replace("Discount code ", ""))
                    }
                    updateDiscountMessage(null)
                }

                checkGiftCard(checkGiftCard)
            }, {
                logger.logError("ApplyDiscount", it.localizedMessage, it)
                checkGiftCard(checkGiftCard)
                updateDiscountMessage(null)
            })
        }
    }

    private fun checkGiftCard(check: Boolean) {
        if (check) {
            reapplyGiftCard()
        }
    }

    /**
     * On success it stores the entered code together with amountUsed from the first entry of
     * appliedGiftCards. A user error or a failure clears both the stored gift card and the shown
     * amount.
     */
    fun applyGiftCard(giftCard: String) {
        userDataSource.getUserEmail(::onError) { email ->
            cartHelper.applyGiftCard(giftCard, email, {
                if (it.userErrors.isEmpty()) {
                    val appliedGiftCard = it.checkout.appliedGiftCards.first()
                    updateGiftCardMessage(giftCard, appliedGiftCard.amountUsed)
                } else {
                    it.userErrors.getOrNull(0)?.let {
                        giftCardErrorLiveData.postValue(it.message)
                    }
                    updateGiftCardMessage(null, null)
                }
            }, {
                logger.logError("ApplyGiftCard", it.localizedMessage, it)
                updateGiftCardMessage(null, null)
            })
        }
    }

    /**
     * Shared error path for the checkout calls: turns loading off and logs.
     */
    private fun onError(exception: Exception) {
        loadingLiveData.postValue(false)
        logger.logError("Checkout", exception.localizedMessage, exception)
    }

    /**
     * Persists the code and publishes it in one step so the stored code and the shown code match.
     * Passing null clears both.
     */
    private fun updateDiscountMessage(code: String?) {
        preferencesHelper.setDiscountCode(code)
        discountMessageLiveData.postValue(code)
    }

    /**
     * Stores a GiftCard object even when both values are null, which is why reapplyGiftCard checks
     * the code for blankness rather than the object for null.
     */
    private fun updateGiftCardMessage(giftCard: String?, giftCardValue: BigDecimal?) {
        preferencesHelper.setGiftCard(GiftCard(giftCard, giftCardValue))
        updateGiftCardValue(giftCardValue)
    }

    private fun updateGiftCardValue(giftCardValue: BigDecimal?) {
        giftCardMessageLiveData.postValue(giftCardValue)
    }

    /**
     * On a result it logs the order id, or an empty string when there is no order, and then clears
     * the cart and stored codes.
     */
    private fun pollForCheckout(checkout: Storefront.Checkout) {
        pollSubscription?.cancel()
        pollSubscription = checkoutDataSource.pollForCheckout(checkout, {
            logger.logInfo("OrderID", it.order?.id?.toString().orEmpty())

            clearCart()
        }, ::onError)
    }

    private fun clearCart() {
        cartHelper.clear()
        resetDiscountAndGiftCardMessage()
    }

    /**
     * Only shows a non-blank stored code. It never clears the message and never calls the server.
     */
    private fun checkDiscount() {
        val discount = preferencesHelper.getDiscountCode()
        if (!discount.isNullOrBlank()) {
            discountMessageLiveData.postValue(discount)
        }
    }

    /**
     * With a stored discount, the gift card is reapplied after the discount call returns. Without
     * one, the gift card is reapplied directly.
     */
    private fun reapplyDiscount() {
        val discount = preferencesHelper.getDiscountCode()
        if (!discount.isNullOrBlank()) {
            applyDiscount(discount, true)
        } else {
            reapplyGiftCard()
        }
    }

    private fun reapplyGiftCard() {
        val giftCard = preferencesHelper.getGiftCard()?.code
        if (!giftCard.isNullOrBlank()) {
            applyGiftCard(giftCard)
        }
    }

    /**
     * Clears the stored and shown discount and gift card together.
     */
    private fun resetDiscountAndGiftCardMessage() {
        updateDiscountMessage(null)
        updateGiftCardMessage(null, null)
    }

}

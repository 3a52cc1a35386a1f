/*
 * Builds Storefront GraphQL mutations and queries for a shopping checkout, runs them through
 * ShopifyHelper, and hands each payload to a success or failure callback. createCheckout turns
 * cart items into a new checkout. The discount and gift-card calls either reuse the given
 * checkout's ID or create a checkout first and then apply the code to it. The wallet path runs in
 * a fixed order: an email update, then a tokenized payment, then polling until the payment reports
 * ready. Every mutation that returns a checkout selects it through the shared fragmentForCheckout,
 * so callers get the same fields each time.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.app.CartItem
import co.belvirex.base.utils.extensions.fragmentForCheckout
import co.belvirex.base.utils.extensions.getMailingAddressInput

import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.shopify.buy3.GraphError
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.MutationGraphCall
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.CheckoutCreateInput
import com.shopify.buy3.Storefront.CheckoutLineItemInput
import com.shopify.buy3.Storefront.MailingAddressInput
import com.shopify.buy3.Storefront.MutationQuery
import com.shopify.buy3.Storefront.QueryRootQuery
import com.shopify.buy3.Storefront.ShippingRate
import com.shopify.buy3.Storefront.TokenizedPaymentInput
import com.shopify.buy3.pay.PayAddress
import com.shopify.buy3.pay.PayHelper
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input

import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; each call builds a fresh query object.
 */
object CheckoutDataSource : CheckoutDataSourceInterface {

    fun createCheckout(
        cartItems: List<CartItem>,
        userEmail: String?,
        success: (Storefront.CheckoutCreatePayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {

        // The email is set only when one is given; otherwise that field stays unset. The run
        // block's value is the MutationQuery from checkoutQuery, which let then executes.
        return CheckoutCreateInput().run {
            userEmail?.let { email = it }
            // Each cart item becomes one line item, so two items with counts 2 and 1 give two
            // lines. An empty cart sends an empty list.
            lineItemsInput = Input.value(
                cartItems.map {
                    // The item's count is passed as the quantity and its variant ID as the
                    // variant.
                    CheckoutLineItemInput(
                        it.count,
                        it.variant.id
                    )
                }
            )
            checkoutQuery(this)
        }.let {
            // Only the checkoutCreate part of the mutation result is passed on to success.
            ShopifyHelper.mutationObservableCall(it, { result ->
                success(result.checkoutCreate)
            }, failure)
        }
    }

    fun applyDiscount(
        cartItems: List<CartItem>,
        userEmail: String?,
        discountCode: String,
        checkout: Storefront.Checkout?,
        success: (Storefront.CheckoutDiscountCodeApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {

        // Falls back to creating a new checkout when there is none or the call could not be made
        return checkout?.let { applyDiscount(discountCode, it.id, success, failure) }
            ?: createCheckout(cartItems, userEmail, {
                // When this path runs, the returned MutationGraphCall is the creation call; the
                // discount call made from this callback is not returned to the caller.
                val created = it.checkout
                // A create payload without a checkout, such as one that carries only user errors,
                // reaches failure as a bare Exception with no message.
                if (created == null) failure(Exception()) else applyDiscount(discountCode, created.id, success, failure)
            }, failure)
    }

    /**
     * Applies the code straight to a known checkout ID, with no fallback to creating a checkout.
     */
    internal fun applyDiscount(
        discountCode: String,
        checkoutID: ID,
        success: (Storefront.CheckoutDiscountCodeApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {

        return discountQuery(discountCode, checkoutID).let {
            ShopifyHelper.mutationObservableCall(it, { result ->
                success(result.checkoutDiscountCodeApply)
            }, failure)
        }
    }

    fun applyGiftCard(
        cartItems: List<CartItem>,
        userEmail: String?,
        giftCard: String,
        checkout: Storefront.Checkout?,
        success: (Storefront.CheckoutGiftCardApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {
        // Follows the same reuse-or-create pattern as applyDiscount, with the gift card in place
        // of the discount code.
        return checkout?.let { applyGiftCard(giftCard, it.id, success, failure) }
            ?: createCheckout(cartItems, userEmail, {
                val created = it.checkout
                if (created == null) failure(Exception()) else applyGiftCard(giftCard, created.id, success, failure)
            }, failure)
    }

    internal fun applyGiftCard(
        giftCard: String,
        checkoutID: ID,
        success: (Storefront.CheckoutGiftCardApplyPayload) -> Unit,
        failure: (Exception) -> Unit
    ): MutationGraphCall? {

        return giftCardQuery(giftCard, checkoutID).let {
            ShopifyHelper.mutationObservableCall(it, { result ->
                success(result.checkoutGiftCardApply)
            }, failure)
        }
    }

    /**
     * Unlike the create and apply calls, the update calls report failures as GraphError rather
     * than Exception.
     */
    fun updateCheckout(
        id: ID,
        maskedWallet: MaskedWallet,
        success: (Storefront.CheckoutShippingAddressUpdatePayload) -> Unit,
        failure: (GraphError) -> Unit
    ): MutationGraphCall? {
        return ShopifyHelper.mutationObservableCall(updateCheckoutQuery(id, maskedWallet), { result ->
            success(result.checkoutShippingAddressUpdate)
        }, failure)
    }

    override fun updateCheckout(
        id: ID,
        shippingRate: ShippingRate,
        success: (Storefront.CheckoutShippingLineUpdatePayload) -> Unit,
        failure: (GraphError) -> Unit
    ): MutationGraphCall? {
        return ShopifyHelper.mutationObservableCall(updateCheckoutQuery(id, shippingRate), { result ->
            success(result.checkoutShippingLineUpdate)
        }, failure)
    }

    /**
     * Sets the checkout email. Within this object it is called only by the wallet
     * completeCheckout, before payment.
     */
    private fun updateCheckout(id: ID, email: String, success: (Storefront.CheckoutEmailUpdatePayload) -> Unit, failure: (GraphError) -> Unit): MutationGraphCall? {
        return ShopifyHelper.mutationObservableCall(updateCheckoutQuery(id, email), { result ->
            success(result.checkoutEmailUpdate)
        }, failure)
    }

    private fun completeCheckout(checkout: Storefront.Checkout, paymentInput: TokenizedPaymentInput, success: (Storefront.Payment) -> Unit, failure: (GraphError) -> Unit) {
        ShopifyHelper.mutationObservableCall(completeCheckoutQuery(checkout.id, paymentInput), { result ->
            val payment = result.checkoutCompleteWithTokenizedPayment.payment
            // A null payment counts as not ready, so it goes to the polling branch.
            if (payment?.ready == true) {
                success(payment)
            } else {
                // Poll the payment until it reports ready
                ShopifyHelper.observableCallWithRetry(
                    retrievePaymentQuery(payment?.id),
                    RetryHandler
                        .exponentialBackoff(500, TimeUnit.MILLISECONDS, 1.2f)
                        .whenResponse<Storefront.QueryRoot> { response ->
                            (response.data()?.node as? Storefront.Payment)?.ready != true
                        }.maxCount(10).build(),
                { result ->
                    (result.node as? Storefront.Payment)?.let {
                        // Only a node that casts to Payment reaches success.
                        success(it)
                    }
                }, failure)
            }
        }, failure)
    }

    fun completeCheckout(checkout: Storefront.Checkout, fullWallet: FullWallet, success: (Storefront.Payment) -> Unit, failure: (GraphError) -> Unit) {
        // Nothing runs, and no callback fires, when ShopifyHelper.payCart is null.
        ShopifyHelper.payCart?.let { cart ->
            val paymentData = PayHelper.extractPaymentToken(fullWallet, "")
            // The buyer's shipping address is converted to a PayAddress and then to a
            // MailingAddressInput for the payment input.
            val payAddress = PayAddress.fromUserAddress(fullWallet.buyerShippingAddress)
            // The amount comes from the pay cart's total, and the identifier is set to the token's
            // public key hash.
            val payment = TokenizedPaymentInput(cart.totalPrice, paymentData.token, getMailingAddressInput(payAddress), "android_pay", paymentData.token)
                .setIdentifier(paymentData.publicKeyHash)

            // Payment is submitted only after the email update succeeds. A failed email update
            // goes to failure and skips completion.
            updateCheckout(checkout.id, fullWallet.email, {
                completeCheckout(checkout, payment, success, failure)
            }, failure)
        }
    }

    override fun pollForCheckout(checkout: Storefront.Checkout, success: (Storefront.Checkout) -> Unit, failure: (GraphError) -> Unit): QueryGraphCall? {
        return ShopifyHelper.observableCallWithRetry(orderQuery(checkout), { result ->
            val completedCheckout = result.node as Storefront.Checkout
            success(completedCheckout)
        }, failure)
    }

    private fun checkoutQuery(input: CheckoutCreateInput): MutationQuery {
        return Storefront.mutation {
            // Selects the new checkout through the shared fragment, plus each user error's field
            // and message.
            it.checkoutCreate(input) {
                it.checkout {
                    fragmentForCheckout(it)
                }.userErrors {
                    it.field().message()
                }
            }
        }
    }

    private fun discountQuery(discountCode: String, checkoutID: ID): MutationQuery {
        return Storefront.mutation {
            // The response carries the updated checkout, so callers see totals after the discount
            // is applied.
            it.checkoutDiscountCodeApply(discountCode, checkoutID) {
                it.userErrors {
                    it.field().message()
                }.checkout {
                    fragmentForCheckout(it)
                }
            }
        }
    }

    private fun giftCardQuery(giftCard: String, checkoutID: ID): MutationQuery {
        return Storefront.mutation {
            it.checkoutGiftCardApply(giftCard, checkoutID) {
                it.userErrors {
                    it.field().message()
                }.checkout {
                    fragmentForCheckout(it)
                }
            }
        }
    }

    /**
     * Maps the wallet's shipping address into a MailingAddressInput before building the mutation.
     */
    private fun updateCheckoutQuery(checkoutID: ID, maskedWallet: MaskedWallet): MutationQuery {
        return maskedWallet.buyerShippingAddress.let { address ->
            val userAddress = MailingAddressInput()
            userAddress.city = address.locality
            userAddress.country = address.countryCode
            userAddress.province = address.administrativeArea
            userAddress.zip = address.postalCode
            userAddress.address1 = address.address1
            userAddress.address2 = address.address2
            // Splits the name at the first space, so "Ana Maria Lopez" becomes first name "Ana"
            // and last name "Maria Lopez". With no space, as in "Cher", both calls return the
            // whole string, so both names are "Cher".
            userAddress.firstName = address.name.substringBefore(" ")
            userAddress.lastName = address.name.substringAfter(" ")
            Storefront.mutation {
                it.checkoutShippingAddressUpdate(userAddress, checkoutID) {
                    it.userErrors {
                        it.field()
                        it.message()
                    }.checkout {
                        fragmentForCheckout(it)
                    }
                }
            }
        }
    }

    private fun updateCheckoutQuery(checkoutID: ID, shippingRate: ShippingRate): MutationQuery {
        return Storefront.mutation {
            // Only the rate's handle is sent, which picks the shipping line for this checkout.
            it.checkoutShippingLineUpdate(checkoutID, shippingRate.handle) {
                it.userErrors {
                    it.field()
                    it.message()
                }.checkout {
                    fragmentForCheckout(it)
                }
            }
        }
    }

    private fun updateCheckoutQuery(checkoutID: ID, email: String): MutationQuery {
        return Storefront.mutation {
            it.checkoutEmailUpdate(checkoutID, email) {
                it.userErrors {
                    it.field()
                    it.message()
                }.checkout {
                    fragmentForCheckout(it)
                }
            }
        }
    }

    private fun completeCheckoutQuery(checkoutID: ID, paymentInput: TokenizedPaymentInput): MutationQuery {
        return Storefront.mutation {
            // Selects just the payment's ready flag and error message, not the checkout;
            // completeCheckout decides whether to poll from the ready flag alone.
            it.checkoutCompleteWithTokenizedPayment(checkoutID, paymentInput) {
                it.
                    userErrors {
                        it.message().field()
                    }.
                    payment {
                        it.ready().errorMessage()
                    }
            }
        }
    }

    /**
     * Looks up the payment by node ID, with the fields read only through the onPayment fragment.
     * The polling in completeCheckout depends on this ready selection.
     */
    internal fun retrievePaymentQuery(paymentID: ID?): QueryRootQuery {
        return Storefront.query {
            it.node(paymentID) {
                it.onPayment {
                    it.ready().errorMessage()
                }
            }
        }
    }

    private fun orderQuery(checkout: Storefront.Checkout): QueryRootQuery {
        return Storefront.query {
            // Fetches the checkout by its ID and asks for the order number and total price of its
            // order.
            it.node(checkout.id) {
                it.onCheckout {
                    it.order {
                        it.orderNumber().totalPrice()
                    }
                }
            }
        }
    }
}

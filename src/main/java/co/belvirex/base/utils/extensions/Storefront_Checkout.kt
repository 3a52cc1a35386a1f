/*
 * Checkout helpers for the Storefront SDK: one field selection shared by checkout queries, a copy
 * from a pay-sheet address into a mailing-address input, and reading line items back out.
 */
package co.belvirex.base.utils.extensions

import com.shopify.buy3.Storefront
import com.shopify.buy3.pay.PayAddress

/**
 * Selects every checkout field the cart, Google Pay and order polling read.
 */
fun fragmentForCheckout(query: Storefront.CheckoutQuery) {
    // Only fields chosen here are requested, so any new field the cart or payment code reads must
    // be added here.
    query.webUrl()
        .paymentDue()
        .subtotalPrice()
        .totalPrice()
        .totalTax()
        .currencyCode()
        .requiresShipping()
        .shippingLine { it.handle().price().title() }
        .appliedGiftCards { it.amountUsed() }
        .availableShippingRates { it.ready().shippingRates { rate -> rate.handle().price().title() } }
        .lineItems({ it.first(250) }) {
            // Requests at most the first 250 line items.
            it.edges { edge -> edge.node { item -> item.title().quantity().variant { variant -> variant.price() } } }
        }
}

fun getMailingAddressInput(address: PayAddress): Storefront.MailingAddressInput =
    Storefront.MailingAddressInput().apply {
        address1 = address.address1
        address2 = address.address2
        city = address.city
        country = address.country
        firstName = address.firstName
        lastName = address.lastName
        phone = address.phone
        province = address.province
        zip = address.zip
    }

/**
 * Edges without a node are dropped; no line items gives an empty list.
 */
fun Storefront.Checkout.getProducts(): List<Storefront.CheckoutLineItem> =
    lineItems?.edges?.mapNotNull { it.node }.orEmpty()

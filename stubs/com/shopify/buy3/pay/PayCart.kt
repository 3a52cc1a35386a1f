// Stand-in for the Shopify Buy SDK's buy3-pay-support PayCart (com.shopify.buy3.pay): the cart shown by Google Pay.
package com.shopify.buy3.pay

import java.math.BigDecimal

class PayCart private constructor(b: Builder) {
    class LineItem(val title: String?, val quantity: Int?, val price: BigDecimal?)

    val merchantName = b.merchantName
    val currencyCode = b.currencyCode
    val shippingAddressRequired = b.shippingAddressRequired
    val countryCode = b.countryCode
    val lineItems = b.lineItems.toList()
    val subtotal: BigDecimal = b.subtotal ?: BigDecimal.ZERO
    val totalPrice: BigDecimal = b.totalPrice ?: BigDecimal.ZERO
    val taxPrice = b.taxPrice
    val shippingPrice = b.shippingPrice

    fun toBuilder() = Builder().also {
        it.merchantName = merchantName
        it.currencyCode = currencyCode
        it.shippingAddressRequired = shippingAddressRequired
        it.countryCode = countryCode
        it.lineItems += lineItems
        it.subtotal = subtotal
        it.totalPrice = totalPrice
        it.taxPrice = taxPrice
        it.shippingPrice = shippingPrice
    }

    class Builder {
        internal var merchantName: String? = null
        internal var currencyCode: String? = null
        internal var shippingAddressRequired = false
        internal var countryCode: String? = null
        internal val lineItems = mutableListOf<LineItem>()
        internal var subtotal: BigDecimal? = null
        internal var totalPrice: BigDecimal? = null
        internal var taxPrice: BigDecimal? = null
        internal var shippingPrice: BigDecimal? = null

        fun merchantName(v: String?) = apply { merchantName = v }
        fun currencyCode(v: String?) = apply { currencyCode = v }
        fun shippingAddressRequired(v: Boolean?) = apply { shippingAddressRequired = v == true }
        fun countryCode(v: String?) = apply { countryCode = v }
        fun addLineItem(title: String?, quantity: Int?, price: BigDecimal?) = apply { lineItems += LineItem(title, quantity, price) }
        fun subtotal(v: BigDecimal?) = apply { subtotal = v }
        fun totalPrice(v: BigDecimal?) = apply { totalPrice = v }
        fun taxPrice(v: BigDecimal?) = apply { taxPrice = v }
        fun shippingPrice(v: BigDecimal?) = apply { shippingPrice = v }
        fun build() = PayCart(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

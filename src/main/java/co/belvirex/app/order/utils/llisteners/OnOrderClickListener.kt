package co.belvirex.app.order.utils.llisteners

import com.shopify.buy3.Storefront

/**
 * Callback for a tapped order row.
 */
interface OnOrderClickListener {
    fun onOrderClick(order: Storefront.Order)
}

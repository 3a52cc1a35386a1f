/*
 * Declares the two operations that ShopifyHelper implements: fetching a customer's orders through
 * callbacks, and starting an Android Pay checkout that returns the built PayCart or null.
 */
package co.belvirex.base.utils.dataSources

import android.content.Context
import com.shopify.buy3.GraphError
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront.Checkout
import com.shopify.buy3.Storefront.Order
import com.shopify.buy3.pay.PayCart

interface ShopifyHelperInterface {
    fun androidPayCheckout(context: Context, checkout: Checkout): PayCart?
    fun fetchMyOrders(customerAccessToken: String, success: (List<Order>) -> Unit, failure:(GraphError) -> Unit): QueryGraphCall?
}

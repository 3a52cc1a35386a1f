/*
 * Contract for checkout calls: one sets a shipping rate on a checkout identified by ID, the other
 * polls a checkout.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

interface CheckoutDataSourceInterface {

    /**
     * Returns a nullable mutation call, so callers must allow for no request being made.
     */
    fun updateCheckout(
            id: ID,
            shippingRate: Storefront.ShippingRate,
            success: (Storefront.CheckoutShippingLineUpdatePayload) -> Unit,
            failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.MutationGraphCall?

    fun pollForCheckout(checkout: Storefront.Checkout, success: (Storefront.Checkout) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall?
}

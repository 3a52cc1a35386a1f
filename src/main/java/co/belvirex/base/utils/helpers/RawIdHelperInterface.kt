/*
 * Turns a Storefront product or variant into its raw numeric id.
 */
package co.belvirex.base.utils.helpers

import com.shopify.buy3.Storefront

interface RawIdHelperInterface {
    fun rawId(product: Storefront.Product): String
    fun rawId(variant: Storefront.ProductVariant): String
}

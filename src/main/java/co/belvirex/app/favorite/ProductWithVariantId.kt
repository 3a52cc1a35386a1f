/*
 * Pairs a Storefront product with the id of one chosen variant.
 */
package co.belvirex.app.favorite

import com.shopify.buy3.Storefront

data class ProductWithVariantId(val product: Storefront.Product, val variantId: String)

/*
 * Pairs a Storefront product with its reviews in one Serializable value.
 */
package co.belvirex.app.productdetails.utils.models

import co.belvirex.base.models.ProductReview

import com.shopify.buy3.Storefront

import java.io.Serializable

data class ProductWithReview(val product: Storefront.Product, val productReview: ProductReview) : Serializable

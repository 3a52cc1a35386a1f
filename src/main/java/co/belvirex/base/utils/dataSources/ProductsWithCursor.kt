package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront

/**
 * One page of products; a null cursor means there is no further page.
 */
data class ProductsWithCursor(val products: List<Storefront.Product>, val cursor: String?)

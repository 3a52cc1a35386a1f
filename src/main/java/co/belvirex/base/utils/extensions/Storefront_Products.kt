package co.belvirex.base.utils.extensions

import co.belvirex.base.utils.dataSources.ShopifyHelper

import com.shopify.buy3.Storefront

import java.math.BigDecimal

fun Storefront.Collection?.getProductsItems(): List<Storefront.Product> =
    this?.products?.edges?.mapNotNull { it.node }.orEmpty()

fun Storefront.Shop.getProductsItems(): List<Storefront.Product> =
    products?.edges?.mapNotNull { it.node }.orEmpty()

/**
 * The cursor to ask for the next page with; null when there is no next page.
 */
fun Storefront.Collection.getLastCursor(): String? = products.lastCursor()

fun Storefront.Shop.getLastCursor(): String? = products.lastCursor()

private fun Storefront.Connection<Storefront.Product>?.lastCursor(): String? =
    this?.takeIf { it.pageInfo?.hasNextPage == true }?.edges?.lastOrNull()?.cursor

val Storefront.Product.imagesUrls: List<String>
    get() = images?.edges?.mapNotNull { it.node?.src }.orEmpty()

fun Storefront.Product.getImage(): String? = images?.edges?.firstOrNull()?.node?.src

/**
 * The first product's first image; null without products or images.
 */
fun Storefront.Collection?.firstImage(): String? = getProductsItems().firstOrNull()?.getImage()

val Storefront.Product.variantsList: List<Storefront.ProductVariant>
    get() = variants?.edges?.mapNotNull { it.node }.orEmpty()

/**
 * The same list, in the same order, as variantsList.
 */
val Storefront.Product.variantsObjects: List<Storefront.ProductVariant>?
    get() = variantsList

/**
 * The first variant's price, zero without variants.
 */
val Storefront.Product.price: BigDecimal
    get() = variantsList.firstOrNull()?.price ?: BigDecimal.ZERO

/**
 * The first variant's compare-at price, zero when it has none.
 */
val Storefront.Product.compareAtPrice: BigDecimal
    get() = variantsList.firstOrNull()?.compareAtPrice ?: BigDecimal.ZERO

/**
 * The product's page on the online store.
 */
val Storefront.Product.shopUrl: String
    get() = onlineStoreUrl ?: "https://${ShopifyHelper.shopifyDomain}/products/$handle"

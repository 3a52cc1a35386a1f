package co.belvirex.base.models.app

import com.shopify.buy3.Storefront

import java.math.BigDecimal

class CartItem(val product: Storefront.Product, val variant: Storefront.ProductVariant, var count: Int = 1) {
    val asRep: CartItemRep get() = CartItemRep(product.id.toString(), variant.id.toString(), count)
    val subtotal: BigDecimal get() = (variant.price ?: BigDecimal.ZERO).multiply(BigDecimal(count))
}

/**
 * The stored form of a cart item: full (base64) product and variant ids.
 */
class CartItemRep(val productId: String = "", val variantId: String = "", val count: Int = 1)

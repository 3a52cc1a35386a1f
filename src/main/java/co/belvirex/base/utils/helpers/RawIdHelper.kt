package co.belvirex.base.utils.helpers

import android.util.Base64

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * The numeric tail of a Storefront id: base64 of "gid://shopify/Product/123" gives "123". An id
 * that is not base64 is read as the plain gid.
 */
object RawIdHelper : RawIdHelperInterface {
    override fun rawId(product: Storefront.Product): String = rawId(product.id)

    override fun rawId(variant: Storefront.ProductVariant): String = rawId(variant.id)

    fun rawId(customer: Storefront.Customer): String = rawId(customer.id)

    private fun rawId(id: ID): String {
        val text = id.toString()
        val gid = try {
            String(Base64.decode(text, Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            text
        }.let { if (it.startsWith("gid://")) it else text }
        return gid.substringBefore('?').substringAfterLast('/')
    }
}

package co.belvirex.base.utils.dataSources

import co.belvirex.base.utils.extensions.getLastCursor
import co.belvirex.base.utils.extensions.getProductsItems

import com.shopify.buy3.Storefront

/**
 * Success handlers of ShopifyProductsDataSource's queries. When the answer holds no product,
 * success is not called.
 */
class ProductByHandleCallback(
    private val success: (Storefront.Product) -> Unit,
    private val handle: String
) : (Storefront.QueryRoot) -> Unit {
    override fun invoke(root: Storefront.QueryRoot) {
        root.shop?.productByHandle?.takeIf { it.handle.equals(handle, ignoreCase = true) }?.let(success)
    }
}

/**
 * Products in the order of the ids asked for; ids that resolve to no product are left out.
 */
class ProductsByIdCallback(private val success: (List<Storefront.Product>) -> Unit) : (Storefront.QueryRoot) -> Unit {
    override fun invoke(root: Storefront.QueryRoot) {
        success(root.nodes.orEmpty().filterIsInstance<Storefront.Product>())
    }
}

class ProductByIdCallback(private val success: (Storefront.Product) -> Unit) : (Storefront.QueryRoot) -> Unit {
    override fun invoke(root: Storefront.QueryRoot) {
        (root.node as? Storefront.Product)?.let(success)
    }
}

class ProductsSearchCallback(private val success: (ProductsWithCursor) -> Unit) : (Storefront.QueryRoot) -> Unit {
    override fun invoke(root: Storefront.QueryRoot) {
        root.shop?.let { success(ProductsWithCursor(it.getProductsItems(), it.getLastCursor())) }
    }
}

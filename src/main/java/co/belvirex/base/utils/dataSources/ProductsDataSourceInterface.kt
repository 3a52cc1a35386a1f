/*
 * Contract for product lookups by id, by handle, by a list of ids, by search text with a cursor,
 * and by collection with sort, tag and paging options. Every lookup reports through success and
 * failure callbacks and returns a nullable query call.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.utils.constants.CollectionConstants

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * Kotlin applies these default arguments to every implementation, and overrides cannot change
 * them: search asks for 8 products, and a collection gives 50, the collection list limit.
 */
interface ProductsDataSourceInterface {

    /**
     * A null return means no query was issued.
     */
    fun findProductById(productId: String, success: (Storefront.Product) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall?
    fun findProductByHandle(handle: String, success: (Storefront.Product) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall?
    fun searchProducts(
            productQuery: String,
            cursor: String?,
            productLimit: Int = 8,
            success: (ProductsWithCursor) -> Unit,
            failure: (com.shopify.buy3.GraphError) -> Unit,
    ): com.shopify.buy3.QueryGraphCall?
    fun getProductsForCollection(
        collectionId: ID,
        productLimit: Int = CollectionConstants.MAX_NUMBER_OF_COLLECTIONS_FOR_LIST,
        cursor: String? = null,
        collectionTitle: String? = null,
        productCollectionSortKey: Storefront.ProductCollectionSortKeys? = null,
        isSortReversed: Boolean,
        tags: List<String>?,
        success: (Storefront.QueryRoot) -> Unit,
        failure: (com.shopify.buy3.GraphError) -> Unit,
    ): com.shopify.buy3.QueryGraphCall?

    fun findProductsById(
            productsIds: List<String>,
            success: (List<Storefront.Product>) -> Unit,
            failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall?
}

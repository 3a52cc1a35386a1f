/*
 * Serves product lookups by building Storefront queries and running each one through
 * ShopifyHelper.observableCall with the caller's success and failure callbacks. Each public method
 * pairs a private builder, which wraps a query definition in Storefront.query, with a callback.
 * Single-product, multi-product and search results go through wrapper callbacks, while collection
 * results reach success as the raw QueryRoot. The collection method picks between a tag-based
 * query and a collection-node query. Every method returns whatever observableCall returns, which
 * may be null.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.GraphError
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * Holds no state; every call builds a fresh query object.
 */
object ShopifyProductsDataSource : ProductsDataSourceInterface {

    override fun findProductByHandle(
        handle: String,
        success: (Storefront.Product) -> Unit,
        failure: (error: GraphError) -> Unit
    ): QueryGraphCall? {
        // The handle is passed to the callback as well as to the query.
        return ShopifyHelper.observableCall(
            queryForProductFromHandle(handle),
            ProductByHandleCallback(success, handle),
            failure
        )
    }

    override fun findProductsById(
        productsIds: List<String>,
        success: (List<Storefront.Product>) -> Unit,
        failure: (error: GraphError) -> Unit
    ): QueryGraphCall? {
        return ShopifyHelper.observableCall(
            queryForProductsFromIDs(productsIds),
            ProductsByIdCallback(success),
            failure
        )
    }

    override fun findProductById(
        productId: String,
        success: (Storefront.Product) -> Unit,
        failure: (error: GraphError) -> Unit
    ): QueryGraphCall? {
        return ShopifyHelper.observableCall(
            queryForProductFromID(productId),
            ProductByIdCallback(success),
            failure
        )
    }

    override fun getProductsForCollection(
        collectionId: ID,
        productLimit: Int,
        cursor: String?,
        collectionTitle: String?,
        productCollectionSortKey: Storefront.ProductCollectionSortKeys?,
        isSortReversed: Boolean,
        tags: List<String>?,
        success: (response: Storefront.QueryRoot) -> Unit,
        failure: (error: GraphError) -> Unit
    ): QueryGraphCall? {
        // Any non-null tags list, even an empty one, picks the tag query. That query uses
        // collectionTitle and ignores collectionId, the sort key and the reverse flag; only a null
        // list reaches the collection-node query.
        return if (tags != null) {
            ShopifyHelper.observableCall(
                queryForProducts(collectionTitle, productLimit, cursor, tags),
                success,
                failure
            )
        } else {
            ShopifyHelper.observableCall(
                queryForProducts(
                    collectionId,
                    productLimit,
                    cursor,
                    productCollectionSortKey,
                    isSortReversed
                ),
                success,
                failure
            )
        }
    }

    override fun searchProducts(
        productQuery: String,
        cursor: String?,
        productLimit: Int,
        success: (response: ProductsWithCursor) -> Unit,
        failure: (error: GraphError) -> Unit
    ): QueryGraphCall? {
        // Results go through ProductsSearchCallback, and success receives a ProductsWithCursor
        // rather than the raw response.
        return ShopifyHelper.observableCall(
            searchProductsQuery(productQuery, productLimit, cursor),
            ProductsSearchCallback(success),
            failure
        )
    }

    private fun queryForProductFromID(productId: String): Storefront.QueryRootQuery {
        return Storefront.query(ProductFromIdQuery(productId))
    }

    private fun queryForProductFromHandle(handle: String): Storefront.QueryRootQuery {
        return Storefront.query(ProductFromHandleQuery(handle))
    }

    private fun queryForProducts(
        collectionTitle: String?,
        productLimit: Int,
        cursor: String?,
        tags: List<String>
    ): Storefront.QueryRootQuery {
        return Storefront.query(ProductsForTagsQuery(productLimit, cursor, collectionTitle, tags))
    }

    /**
     * Example: title "Sale" with tags ["red","blue"] gives "tag:Sale  AND (tag:red OR tag:blue)".
     * A null title leaves "tag:" with nothing after it, and an empty list yields "()".
     */
    internal fun createTagsQuery(collectionTitle: String?, tags: List<String>): String {
        val query = StringBuilder("tag:")
        query.append(collectionTitle ?: "")
        query.append("  AND (${tags.joinToString(separator = " OR ", transform = { "tag:$it" })})")
        return query.toString()
    }

    /**
     * isReverse defaults to false, but the one caller in this object always passes isSortReversed.
     */
    private fun queryForProducts(
        collectionId: ID,
        productLimit: Int,
        cursor: String?,
        productCollectionSortKey: Storefront.ProductCollectionSortKeys?,
        isReverse: Boolean = false
    ): Storefront.QueryRootQuery {
        return Storefront.query(
            CollectionProductsQueryDefinition(
                collectionId,
                productLimit,
                cursor,
                productCollectionSortKey,
                isReverse
            )
        )
    }

    private fun searchProductsQuery(
        productQuery: String,
        productLimit: Int,
        cursor: String?
    ): Storefront.QueryRootQuery {
        return Storefront.query(SearchProductsQuery(productLimit, cursor, productQuery))
    }

    private fun queryForProductsFromIDs(productsIds: List<String>): Storefront.QueryRootQuery {
        // Wraps each string id in an ID, keeping the list's order.
        return Storefront.query(ProductsFromIdsQuery(productsIds.map { id -> ID(id) }))
    }
}

/*
 * Root of the collection products query: it holds the paging and sort settings and asks for the
 * node with collectionId. It hands itself down the chain, whose steps read those settings back.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

internal class CollectionProductsQueryDefinition(
    internal val collectionId: ID,
    internal val productLimit: Int,
    internal val cursor: String?,
    internal val productCollectionSortKey: Storefront.ProductCollectionSortKeys?,
    internal val isReverse: Boolean
): Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        query.node(collectionId, CollectionNodeDefinition(this))
    }
}

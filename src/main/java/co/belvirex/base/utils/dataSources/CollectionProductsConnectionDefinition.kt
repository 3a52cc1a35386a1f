/*
 * Fills in the collection's products selection using the owning node definition's source: page
 * size, cursor, sort key and direction. ProductConnectionQueryDefinition picks the product fields.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront

internal class CollectionProductsConnectionDefinition(
    private val owner: CollectionNodeDefinition
) : Storefront.CollectionQueryDefinition {
    override fun define(query: Storefront.CollectionQuery) {
        query.products(object : Storefront.CollectionQuery.ProductsArgumentsDefinition {
            override fun define(arguments: Storefront.CollectionQuery.ProductsArguments) {
                // Values are read through owner.source, so the root, node and collection steps all
                // share one settings object.
                arguments
                    .first(owner.source.productLimit)
                    .after(owner.source.cursor)
                    .sortKey(owner.source.productCollectionSortKey)
                    .reverse(owner.source.isReverse)
            }
        }, ProductConnectionQueryDefinition)
    }
}

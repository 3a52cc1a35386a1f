/*
 * Narrows the fetched node to a collection and passes itself on, so the products step can read the
 * source's settings.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront

internal class CollectionNodeDefinition(
    internal val source: CollectionProductsQueryDefinition
) : Storefront.NodeQueryDefinition {
    override fun define(query: Storefront.NodeQuery) {
        query.onCollection(CollectionProductsConnectionDefinition(this))
    }
}

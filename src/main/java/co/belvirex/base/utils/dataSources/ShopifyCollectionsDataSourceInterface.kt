/*
 * Contract for loading Storefront collections: the shop's collection list, collections by numeric
 * id with a product limit, and one collection by id.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront

interface ShopifyCollectionsDataSourceInterface {

    fun getCollectionsWithProducts(success: (List<Storefront.Collection>) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit)
    fun getCollectionsWithProducts(ids: List<Long>, limit: Int, success: (List<Storefront.Collection>) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit)
    fun findCollectionById(collectionId: String, success: (Storefront.Collection) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall?
}

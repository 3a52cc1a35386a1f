/*
 * Loads Shopify collections with Storefront GraphQL queries built by private helpers and sent
 * through ShopifyHelper.observableCall. Each public method unwraps the QueryRoot into collections
 * for its success callback and hands GraphQL errors to failure unchanged. Callers can fetch the
 * shop's first collections, collections by numeric id with a product limit, or one collection by
 * global id.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.utils.constants.CollectionConstants
import co.belvirex.base.utils.extensions.getAsBase64

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

object ShopifyCollectionsDataSource : ShopifyCollectionsDataSourceInterface {

    /**
     * The query asks only for title and handle, so these collections come back without products;
     * at most 50 are returned.
     */
    override fun getCollectionsWithProducts(success: ((List<Storefront.Collection>) -> Unit), failure: ((com.shopify.buy3.GraphError) -> Unit)) {
        val query = queryForCollectionsWithProducts()
        ShopifyHelper.observableCall(query, { queryRoot: Storefront.QueryRoot ->
            success(queryRoot.shop.collections.edges.map { it.node })
        }, failure)
    }

    override fun getCollectionsWithProducts(ids: List<Long>, limit: Int, success: ((List<Storefront.Collection>) -> Unit), failure: ((com.shopify.buy3.GraphError) -> Unit)) {
        val base64Ids = ArrayList<String>(ids.size)
        for (id in ids) {
            base64Ids.add("gid://shopify/Collection/$id".getAsBase64())
        }
        val query = queryForCollectionsWithProducts(base64Ids, limit)
        // Nodes that are not collections, including nulls for ids that resolve to nothing, are
        // dropped, so the list can be shorter than ids.
        ShopifyHelper.observableCall(query, { queryRoot: Storefront.QueryRoot ->
            success(queryRoot.nodes.filterIsInstance<Storefront.Collection>())
        }, failure)
    }

    /**
     * When the node is missing or is not a collection, success is skipped and failure is not
     * called either, so neither callback runs.
     */
    override fun findCollectionById(collectionId: String, success: (Storefront.Collection) -> Unit, failure: (com.shopify.buy3.GraphError) -> Unit): com.shopify.buy3.QueryGraphCall? {
        // The id is used exactly as given, with no encoding, and the product count is fixed at 10.
        val query = queryForCollectionWithProducts(collectionId, 10)
        return ShopifyHelper.observableCall(query, { queryRoot: Storefront.QueryRoot ->
            (queryRoot.node as? Storefront.Collection)?.let(success)
        }, failure)
    }

    /**
     * Every requested collection carries its title, handle and first productLimit products, each
     * product shaped by defineProduct.
     */
    private fun queryForCollectionsWithProducts(collectionsIds: List<String>, productLimit: Int): Storefront.QueryRootQuery {
        val collectionsIdsStorefrontIds = collectionsIds.map { ID(it) }
        return Storefront.query { rootQuery ->
            rootQuery.nodes(collectionsIdsStorefrontIds) { node ->
                node.onCollection { collection ->
                    collection.title()
                        .handle()
                        .products({ it.first(productLimit) }) { products ->
                            products.edges { edge -> edge.node { product -> defineProduct(product) } }
                        }
                }
            }
        }
    }

    private fun queryForCollectionWithProducts(collectionId: String, productLimit: Int): Storefront.QueryRootQuery {
        return Storefront.query { rootQuery ->
            rootQuery.node(ID(collectionId)) { node ->
                node.onCollection { collection ->
                    collection.title()
                        .handle()
                        .products({ it.first(productLimit) }) { products ->
                            products.edges { edge -> edge.node { product -> defineProduct(product) } }
                        }
                }
            }
        }
    }

    /**
     * Without an argument, the query is capped at 50 collections.
     */
    private fun queryForCollectionsWithProducts(maxCollections: Int = CollectionConstants.MAX_NUMBER_OF_COLLECTIONS_FOR_LIST): Storefront.QueryRootQuery {
        return Storefront.query { rootQuery ->
            rootQuery.shop {
                it.collections({
                    it.first(maxCollections)
                }, { connection ->
                    connection.edges { edge -> edge.node { collection -> collection.title().handle() } }
                })
            }
        }
    }
}

/*
 * Builds Storefront GraphQL query definitions for products. defineProduct is the shared field
 * selection, and each root query (by id, by ids, by handle, by tag search, by text search) nests
 * it. The two search queries go through ProductConnectionQueryDefinition, which adds the cursors
 * and hasNextPage. The answers are read by the callbacks in ProductCallbacks. A field added to
 * defineProduct is requested by every one of these queries.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * The product fields every screen reads: the grid cells, the details screen, the cart and the
 * wish list.
 */
internal fun defineProduct(query: Storefront.ProductQuery) {
    // Only the fields selected here are filled in a returned product, so a screen that reads any
    // other field gets nothing for it.
    query.title()
        .handle()
        .descriptionHtml()
        .tags()
        .onlineStoreUrl()
        .images({ it.first(20) }) { it.edges { edge -> edge.node { image -> image.src() } } }
        .variants({ it.first(50) }) {
            it.edges { edge ->
                edge.node { variant ->
                    variant.title()
                        .price()
                        .compareAtPrice()
                        .availableForSale()
                        .selectedOptions { option -> option.name().value() }
                }
            }
        }
        .collections({ it.first(1) }) { it.edges { edge -> edge.node { collection -> collection.handle() } } }
}

/**
 * A page of products with its paging data, which getLastCursor() and getProductsItems() read.
 */
object ProductConnectionQueryDefinition : Storefront.ProductConnectionQueryDefinition {
    override fun define(query: Storefront.ProductConnectionQuery) {
        // hasNextPage and each edge cursor drive paging: the next page passes the last edge's
        // cursor as after.
        query.pageInfo { it.hasNextPage() }
            .edges { edge -> edge.cursor().node { defineProduct(it) } }
    }
}

class ProductFromIdQuery(private val productId: String) : Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        // The node is resolved by its global ID. If it is not a product, nothing is selected, and
        // ProductByIdCallback's cast does not call success.
        query.node(ID(productId)) { node -> node.onProduct { defineProduct(it) } }
    }
}

class ProductsFromIdsQuery(private val ids: List<ID>) : Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        // nodes answers one entry per id and uses null for an id that is not found.
        // ProductsByIdCallback drops the nulls and anything that is not a product.
        query.nodes(ids) { node -> node.onProduct { defineProduct(it) } }
    }
}

class ProductFromHandleQuery(private val handle: String) : Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        // ProductByHandleCallback also checks the returned handle against this one, ignoring case.
        query.shop { shop -> shop.productByHandle(handle) { defineProduct(it) } }
    }
}

/**
 * Searches the shop's products by the collection title tag and any of the filter tags; the result
 * is read from shop.products.
 */
class ProductsForTagsQuery(
    private val productLimit: Int,
    private val cursor: String?,
    private val collectionTitle: String?,
    private val tags: List<String>
) : Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        // ShopifyProductsDataSource builds the search string from the collection title and the
        // filter tags.
        val search = ShopifyProductsDataSource.createTagsQuery(collectionTitle, tags)
        // first caps the page at productLimit, and cursor continues the search after the previous
        // page's last edge.
        query.shop { shop ->
            shop.products({ it.first(productLimit).after(cursor).query(search) }, ProductConnectionQueryDefinition)
        }
    }
}

class SearchProductsQuery(
    private val productLimit: Int,
    private val cursor: String?,
    private val productQuery: String
) : Storefront.QueryRootQueryDefinition {
    override fun define(query: Storefront.QueryRootQuery) {
        // productQuery is passed unchanged as the Storefront search string, paged the same way as
        // the tag search.
        query.shop { shop ->
            shop.products({ it.first(productLimit).after(cursor).query(productQuery) }, ProductConnectionQueryDefinition)
        }
    }
}

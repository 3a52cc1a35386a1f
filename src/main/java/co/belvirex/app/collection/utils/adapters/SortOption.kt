package co.belvirex.app.collection.utils.adapters

import com.shopify.buy3.Storefront

/**
 * Sort choices of the collection screen, in the order of R.array.collection_sort_options.
 * A null key keeps the collection's own order.
 */
enum class SortOption(val sortKey: Storefront.ProductCollectionSortKeys?, val isReverse: Boolean) {
    FEATURED(null, false),
    BEST_SELLING(Storefront.ProductCollectionSortKeys.BEST_SELLING, false),
    PRICE_LOW_HIGH(Storefront.ProductCollectionSortKeys.PRICE, false),
    PRICE_HIGH_LOW(Storefront.ProductCollectionSortKeys.PRICE, true),
    NEWEST(Storefront.ProductCollectionSortKeys.CREATED, true),
    TITLE(Storefront.ProductCollectionSortKeys.TITLE, false);

    companion object {
        fun fromIndex(index: Int): SortOption? = values().getOrNull(index)
    }
}

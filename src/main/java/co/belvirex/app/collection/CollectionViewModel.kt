/*
 * Shows the products of one store collection, loading them page by page through a Storefront
 * products data source and publishing state through LiveData fields. onCreate either looks the
 * collection up by id or takes the one given. Both paths end in loadMoreProducts, which asks for 8
 * products after the saved cursor, using the current sort key, reverse flag and tags. Each
 * successful page is appended and moves the cursor, and a null cursor ends paging. Sorting and
 * filtering wipe paging state through clearData and then fetch again.
 */
package co.belvirex.app.collection

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.app.collection.utils.adapters.SortOption
import co.belvirex.base.models.settings.FilterCategory
import co.belvirex.base.utils.LogInterface
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.BelvirexConfigurationInterface
import co.belvirex.base.utils.dataSources.ProductsDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSource
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.extensions.getLastCursor
import co.belvirex.base.utils.extensions.getProductsItems
import co.belvirex.base.utils.helpers.SingleLiveEvent

import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront

class CollectionViewModel(
    private val shopifyProductsDataSource: ProductsDataSourceInterface = ShopifyProductsDataSource,
    private val shopifyCollectionsDataSource: ShopifyCollectionsDataSourceInterface = ShopifyCollectionsDataSource,
    private val appConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val logger: LogInterface = Logger
) : ViewModel() {

    /**
     * Only changed through the collection setter below.
     */
    var collectionLiveData = MutableLiveData<Storefront.Collection>()
    var productsLiveData = MutableLiveData<List<Storefront.Product>>()
    var progressLiveData = MutableLiveData<Boolean>()
    var filterCategoriesSingleEvent = SingleLiveEvent<List<FilterCategory>>()
    var hideFiltersSingleEvent = SingleLiveEvent<Unit>()

    private var collection: Storefront.Collection? = null
        set(value) {
            field = value
            // Its products are not taken: the collections handed here come from preview queries
            // (no prices, images or cursor), so the first load fetches page 1.
            collectionLiveData.value = value
        }

    /**
     * addProducts and clearData change this list in place, so the setter runs only when the list
     * is reassigned.
     */
    private var products = ArrayList<Storefront.Product>()
        set(value) {
            field = value
            productsLiveData.value = value
        }

    private var tags: List<String>? = null
    private var cursor: String? = null
    /**
     * Blocks overlapping page requests; it is cleared in both fetch callbacks and in clearData.
     */
    private var isLoadingMoreItems: Boolean = false
    /**
     * Stays true until clearData, so further bottom-reached calls do nothing.
     */
    private var reachedLastPage: Boolean = false
    private var productCollectionSortKey: Storefront.ProductCollectionSortKeys? = null
    private var isSortReversed = false
    /**
     * Handle of the latest page request, kept so it can be cancelled before the next one starts.
     */
    private var fetchItemsDisposable: QueryGraphCall? = null


    /**
     * A non-null collectionId wins over the passed collection, which is then ignored.
     */
    fun onCreate(collectionId: String?, collection: Storefront.Collection?) {
        if (collectionId != null ) {
            fetchCollection(collectionId)
        } else {
            this.collection = collection
            loadMoreProducts()
        }
        // Filters are hidden only when settings exist and hold an empty list; null settings or
        // categories leave them visible.
        appConfiguration.settings?.filterCategories?.let {
            if (it.isEmpty()) {
                hideFiltersSingleEvent.call()
            }
        }
    }

    fun onListBottomReached() {
        loadMoreProducts()
    }

    @Synchronized
    private fun loadMoreProducts() {
        if (!isLoadingMoreItems && !reachedLastPage) {
            // A request still running after clearData is dropped here, so its page cannot mix with
            // the new ordering.
            fetchItemsDisposable?.cancel()
            isLoadingMoreItems = true
            collection?.let { safeCollection ->
                progressLiveData.postValue(isLoadingMoreItems)
                fetchItemsDisposable = shopifyProductsDataSource.getProductsForCollection(
                    collectionId = safeCollection.id,
                    productLimit = 8,
                    cursor = cursor,
                    collectionTitle = safeCollection.title,
                    productCollectionSortKey = productCollectionSortKey,
                    isSortReversed = isSortReversed,
                    tags = tags,
                    success = {
                        val newProducts = when (val node = it.node) {
                            is Storefront.Collection -> {
                                // The response node is used when it is a Collection; otherwise the
                                // cursor and products are read from the shop field.
                                cursor = node.getLastCursor()
                                node.getProductsItems()
                            }
                            else -> {
                                cursor = it.shop.getLastCursor()
                                it.shop.getProductsItems()
                            }
                        }

                        if (cursor == null) {
                            // For example, a last page of 3 products gives a null cursor, so
                            // paging stops after it is added.
                            reachedLastPage = true
                        }

                        addProducts(newProducts)
                        isLoadingMoreItems = false
                        progressLiveData.postValue(isLoadingMoreItems)
                    },
                    failure = {
                        isLoadingMoreItems = false
                        progressLiveData.postValue(false)
                        logger.logError("LoadMoreProducts", it.localizedMessage, it)
                    }
                )
            }
        }
    }

    /**
     * On success the collection is published before its first page is loaded; on failure only the
     * spinner stops and nothing is loaded.
     */
    private fun fetchCollection(collectionId: String) {
        progressLiveData.postValue(true)
        shopifyCollectionsDataSource.findCollectionById(
            collectionId = collectionId,
            success = {
                collection = it
                progressLiveData.postValue(false)
                loadMoreProducts()
            },
            failure = {
                progressLiveData.postValue(false)
                logger.logError("fetchCollection", it.localizedMessage, it)
            })
    }

    private fun addProducts(newProducts: List<Storefront.Product>) {
        products.addAll(newProducts)
        // setValue must be called on the main thread, so this relies on the success callback being
        // delivered there.
        productsLiveData.value = products
    }

    /**
     * isSortReversed is left as it is, so only sortItemSelected changes it.
     */
    private fun clearData() {
        tags = null
        isLoadingMoreItems = false
        reachedLastPage = false
        cursor = null
        productCollectionSortKey = null
        products.clear()
    }

    fun sortItemSelected(index: Int) {
        // An index that fromIndex maps to null changes nothing.
        SortOption.fromIndex(index)?.let {
            clearData()
            productCollectionSortKey = it.sortKey
            isSortReversed = it.isReverse
            // clearData has just reset isLoadingMoreItems, so this fetch runs even while an older
            // one is still in flight.
            loadMoreProducts()
        }
    }

    fun showFilters() {
        appConfiguration.settings?.filterCategories?.let {
            filterCategoriesSingleEvent.postValue(it)
        }
    }

    fun applyFilters(filterTags: List<String>) {
        clearData()
        // The new tags replace any earlier ones, and the sort key has gone back to null.
        tags = filterTags
        loadMoreProducts()
    }

    /**
     * Only replaces the published collection; loaded products, cursor and filters stay as they
     * are.
     */
    fun updateCollection(collection: Storefront.Collection) {
        this.collection = collection
    }

}

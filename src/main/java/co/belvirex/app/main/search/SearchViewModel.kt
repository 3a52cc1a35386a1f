/*
 * Runs product searches and publishes the results and a loading flag through two LiveData fields.
 * Each search cancels any in-flight request, then either gets product ids from the instant search
 * source and loads those products by id, or queries the Shopify source directly with a paging
 * cursor. A new query replaces the list, loading more appends to it, and the cursor decides
 * whether more can be loaded.
 */
package co.belvirex.app.main.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import co.belvirex.base.utils.LogInterface
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.dataSources.InstantSearchDataSource
import co.belvirex.base.utils.dataSources.InstantSearchDataSourceInterface
import co.belvirex.base.utils.dataSources.ProductsDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.extensions.getAsFullProductId
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront
import okhttp3.internal.http2.StreamResetException
import retrofit2.Call
import co.belvirex.base.models.instantSearch.InstantSearchResult

class SearchViewModel(
    private val instantSearchDataSource: InstantSearchDataSourceInterface = InstantSearchDataSource,
    private val shopifyProductsDataSource: ProductsDataSourceInterface = ShopifyProductsDataSource,
    private val logger: LogInterface = Logger
): ViewModel() {

    var productsLiveData = MutableLiveData<List<Storefront.Product>>()
    var progressLiveData = MutableLiveData<Boolean>()
    private var requestSubscription: QueryGraphCall? = null
    private var instantSearchCall: Call<InstantSearchResult>? = null
    /**
     * Paging position for the Shopify search; null means the first page, and only the Shopify path
     * or updateCursor sets it.
     */
    private var cursor: String? = null

    init { progressLiveData.value = false }

    fun onSearchChange(
        productQuery: String
    ) {
        // Dropping the old cursor makes the search start from the first page and replace the list.
        cursor = null
        searchProducts(productQuery)
    }

    fun loadMore(productQuery: String) {
        // A null or blank cursor means nothing happens, which covers the instant search path since
        // it never sets the cursor.
        if (!cursor.isNullOrBlank()) {
            searchProducts(productQuery, append = true)
        }
    }

    fun updateCursor(cursor: String) {
        this.cursor = cursor
    }

    private fun searchProducts(
        productQuery: String,
        append: Boolean = false
    ) {
        // Stops the previous request so a slower reply for an earlier query does not overwrite
        // newer results.
        requestSubscription?.cancel()
        instantSearchCall?.cancel()

        progressLiveData.postValue(true)

        if (instantSearchDataSource.isInstantSearchEnabled()) {
            searchProductsIds(productQuery, append)
        } else {
            searchProductsWithShopify(productQuery, append)
        }
    }

    private fun searchProductsIds(productQuery: String, append: Boolean = false) {
        instantSearchCall = instantSearchDataSource.searchProductsIds(productQuery, {
            val productsIds = it.items.map { instantSearchResultProduct -> instantSearchResultProduct.id }
            searchProductsById(productsIds, append)
        }, {
            onError("searchProductsIds", it)
        })
    }

    private fun searchProductsById(productsIds: List<String>, append: Boolean) {
        requestSubscription = shopifyProductsDataSource.findProductsById(productsIds.map { it.getAsFullProductId() }, {
            updateProductsList(it, append)
        }, {
            onError("searchProductsById", it)
        })
    }

    private fun searchProductsWithShopify(productQuery: String, append: Boolean = false) {
        // The cursor returned with this page is stored for the next loadMore call.
        requestSubscription = shopifyProductsDataSource.searchProducts(productQuery, cursor, success = {
            updateProductsList(it.products, append)
            cursor = it.cursor
        }, failure = {
            onError("SearchProducts", it)
        })
    }

    /**
     * With append, 20 existing products plus 10 new ones give 30; a null current value counts as
     * empty.
     */
    private fun updateProductsList(it: List<Storefront.Product>, append: Boolean) {
        if (append) {
            val previousProducts = productsLiveData.value ?: listOf()
            productsLiveData.value = previousProducts + it
        } else {
            productsLiveData.value = it
        }

        progressLiveData.postValue(false)
    }

    private fun onError(tag: String? = null, error: Throwable? = null, errorMessage: String? = null) {
        if (error is StreamResetException) return

        progressLiveData.postValue(false)
        if (tag != null) logger.logError(tag, errorMessage ?: error?.localizedMessage, error)
    }
}

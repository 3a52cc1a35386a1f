/*
 * Loads store collections for a list screen and exposes them, along with a loading flag, through
 * LiveData. fetchCollections raises the flag and asks the data source for collections, either by
 * the configured navigation item ids with a preview product count or with no ids. The data source
 * then calls onSuccess or onFailure. Both callbacks clear the flag, and onSuccess also publishes
 * the collections paired with navigation items by position.
 */
package co.belvirex.app.collectionlist

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.models.settings.NavigationItem
import co.belvirex.base.utils.LogInterface
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.BelvirexConfigurationInterface
import co.belvirex.base.utils.constants.CollectionConstants
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSource
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSourceInterface

import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

class CollectionListViewModel(
    private val shopifyCollectionsDataSource: ShopifyCollectionsDataSourceInterface = ShopifyCollectionsDataSource,
    private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val logger: LogInterface = Logger
) :
    ViewModel() {

    var collectionItemsLiveData: MutableLiveData<List<CollectionItem>> = MutableLiveData()
    var loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val appSettings get() = belvirexConfiguration.settings
    /**
     * orEmpty turns missing settings into an empty list, so the index lookup in onSuccess gets
     * null rather than failing.
     */
    private val navigationItems: List<NavigationItem> get() = appSettings?.navigationItems.orEmpty()

    fun fetchCollections() {
        loadingLiveData.postValue(true)
        val navigationItemsIds = appSettings?.navigationItemsIds

        // apply returns the non-null list, so the elvis fallback that fetches without ids runs
        // only when the ids are null or empty.
        navigationItemsIds?.takeIf { it.isNotEmpty() }?.apply {
            shopifyCollectionsDataSource.getCollectionsWithProducts(
                this,
                CollectionConstants.NUMBER_OF_PREVIEW_PRODUCTS,
                ::onSuccess,
                ::onFailure
            )
        }
            ?: shopifyCollectionsDataSource.getCollectionsWithProducts(::onSuccess, ::onFailure)
    }

    private fun onSuccess(collections: List<Storefront.Collection>) {
        // Pairing is by index: with 3 collections and 2 navigation items, the third item gets a
        // null navigation item. Assigning value must happen on the main thread, unlike the
        // postValue calls.
        collectionItemsLiveData.value = collections.mapIndexed { index, collection ->
            CollectionItem(collection, navigationItems.getOrNull(index))
        }
        loadingLiveData.postValue(false)
    }

    private fun onFailure(error: GraphError) {
        loadingLiveData.postValue(false)
        logger.logError("CollectionList", error.localizedMessage, error)
    }
}

/*
 * Turns a navigation item's sub-items into CollectionItems for the sub-items screen. Assigning
 * navigationItem starts a fetch of their collections with preview products, and
 * SubItemsFetchDataLambda, which holds the sub-items and this view model, receives the results.
 * loadingLiveData is set true before the request and false by its second callback.
 */
package co.belvirex.app.collectionlist.subitems

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.base.models.settings.NavigationItem
import co.belvirex.base.utils.constants.CollectionConstants
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSource
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSourceInterface

class SubItemsActivityViewModel(
    private val collectionsDataSource: ShopifyCollectionsDataSourceInterface = ShopifyCollectionsDataSource
) : ViewModel() {

    val collectionItemsLiveData = MutableLiveData<List<CollectionItem>>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Setting the item fetches the collections of its sub-items (those with a collection id, so
     * that results pair with them by position).
     */
    var navigationItem: NavigationItem? = null
        set(value) {
            field = value
            val subItems = value?.subItems.orEmpty().filter { it.collectionId != null }
            if (subItems.isEmpty()) {
                // With nothing to fetch, the list is set directly to empty (setValue, so this must
                // run on the main thread), and loading is left unchanged.
                collectionItemsLiveData.value = emptyList()
                return
            }
            loadingLiveData.postValue(true)
            collectionsDataSource.getCollectionsWithProducts(
                subItems.mapNotNull { it.collectionId },
                CollectionConstants.NUMBER_OF_PREVIEW_PRODUCTS,
                SubItemsFetchDataLambda(subItems, this),
                { loadingLiveData.postValue(false) }
            )
        }
}

package co.belvirex.app.collectionlist.subitems

import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.base.models.settings.NavigationItem

import com.shopify.buy3.Storefront

/**
 * Success callback of [SubItemsActivityViewModel]'s data fetch: pairs each fetched collection
 * with the navigation item at the same position.
 */
internal class SubItemsFetchDataLambda(
    private val navigationItems: List<NavigationItem>,
    private val viewModel: SubItemsActivityViewModel
) : (List<Storefront.Collection>) -> Unit {
    override fun invoke(collections: List<Storefront.Collection>) {
        viewModel.loadingLiveData.postValue(false)
        // Requires at least as many navigation items as collections, because indexing here throws
        // instead of yielding null.
        viewModel.collectionItemsLiveData.value = collections.mapIndexed { index, collection ->
            CollectionItem(collection, navigationItems[index])
        }
    }
}

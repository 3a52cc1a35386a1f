/*
 * Loads the user's wish list and turns it into the product list that a favourites screen observes.
 * fetchWishList reads the wish list entries, looks up their products by id through the products
 * data source, pairs each product with its stored variant id and publishes the result.
 * progressLiveData is set true at the start and false on every exit path: missing items, a null
 * request handle, a failed product lookup or a failed wish list fetch. Item and share clicks are
 * forwarded as one-shot events.
 */
package co.belvirex.app.favorite

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.models.WishList
import co.belvirex.base.utils.dataSources.ProductsDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.UserDataSourceInterface
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSource
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSourceInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent
import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

class FavoriteViewModel(private val wishListDataSource: WishListDataSourceInterface = WishListDataSource,
                        val shopifyProductsDataSource: ProductsDataSourceInterface = ShopifyProductsDataSource,
                        private val userDataSource: UserDataSourceInterface = UserDataSource): ViewModel()
{
    val productsWithVariantIdLiveData = MutableLiveData<List<ProductWithVariantId>>()
    val progressLiveData = MutableLiveData<Boolean>()

    val shareClickSingleEvent = SingleLiveEvent<String>()
    val itemClickSingleEvent = SingleLiveEvent<ProductWithVariantId>()

    fun fetchWishList()
    {
        progressLiveData.postValue(true)

        // Builds the success callback bound to this wish list. For each returned product, it takes
        // the variantId of the first wish list item whose fullProductId equals the product id
        // string. It also records on the wish list a map from each product id to the handle of
        // that product's first collection, or null when the product has none.
        fun onProductsFound(wishList: WishList) = { found: List<Storefront.Product> ->
            val products = found.map { p -> ProductWithVariantId(p, wishList.items.first { it.fullProductId == p.id.toString() }.variantId) }
            wishList.productToCollectionHandleMapping = products.map{it.product}.associate { it.id.toString() to it.collections?.edges?.firstOrNull()?.node?.handle }

            progressLiveData.postValue(false)
            productsWithVariantIdLiveData.postValue(products)
        }

        fun onProductsFailed(wishList: WishList) = { _: GraphError ->
            progressLiveData.postValue(false)
        }

        wishListDataSource.fetchWishList({
            it?.items?.let { it.map {it.fullProductId } }?.let {wishListProductsIds ->
                val productsDisposable = shopifyProductsDataSource.findProductsById(wishListProductsIds, onProductsFound(it), onProductsFailed(it))

                // A null handle is treated as no lookup in progress, so the spinner is cleared
                // here instead of in a callback.
                if (productsDisposable == null)
                {
                    progressLiveData.postValue(false)
                }
            } ?: progressLiveData.postValue(false)

        }, { progressLiveData.postValue(false) })
    }

    fun onItemClick(productWithVariantId: ProductWithVariantId)
    {
        itemClickSingleEvent.postValue(productWithVariantId)
    }

    fun onShareClick()
    {
        // The user id arrives asynchronously and becomes the payload of the share event.
        userDataSource.getUserId { shareClickSingleEvent.postValue(it) }
    }
}

/*
 * Loads the saved user's orders and publishes them, with a loading flag, through LiveData observed
 * by the orders screen. The dependencies default to shared helper objects and can be replaced
 * through the constructor.
 */
package co.belvirex.app.order

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.utils.LogInterface
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.dataSources.ShopifyHelper
import co.belvirex.base.utils.dataSources.ShopifyHelperInterface
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.PreferencesHelperInterface

import com.shopify.buy3.Storefront

class MyOrdersViewModel(
    private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper,
    private val shopifyHelper: ShopifyHelperInterface = ShopifyHelper,
    private val logger: LogInterface = Logger
) : ViewModel() {
    var ordersLiveData: MutableLiveData<List<Storefront.Order>> = MutableLiveData()
    var progressLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun fetchOrders() {
        // Without a stored token nothing is fetched and neither LiveData changes.
        preferencesHelper.getUserToken()?.let {
            // postValue lets these updates be made from whatever thread the helper's callbacks run
            // on.
            progressLiveData.postValue(true)
            shopifyHelper.fetchMyOrders(it.token, {
                ordersLiveData.postValue(it)
                progressLiveData.postValue(false)
            }, {
                // On failure the last order list is left in place and the error is only logged.
                progressLiveData.postValue(false)
                logger.logError("FetchOrders", it.localizedMessage, it)
            })
        }
    }
}

/*
 * Loads what the account screen shows into observable fields: a configured color and the customer
 * fetched with the stored user token. A progress flag is raised before the fetch and lowered when
 * it ends. Each dependency defaults to a shared object and can be swapped through the constructor.
 */
package co.belvirex.app.account.modules.myAccount

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.BelvirexConfigurationInterface
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.UserDataSourceInterface
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.PreferencesHelperInterface

import com.shopify.buy3.Storefront

class MyAccountViewModel(
        private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
        private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper,
        private val userDataSource: UserDataSourceInterface = UserDataSource
) : ViewModel() {

    /**
     * Every field is filled with postValue, so getUserInfo and the fetch callbacks can run off the
     * main thread and observers still get values on it.
     */
    var color2LiveData = MutableLiveData<String>()
    var customerLiveData = MutableLiveData<Storefront.Customer>()

    var progressLiveData = MutableLiveData<Boolean>()


    fun getUserInfo() {

        // Progress is set before any fetch starts. Both fetch callbacks clear it, and so does a
        // missing user token.
        progressLiveData.postValue(true)

        // With no configured color nothing is posted, and the color field keeps its previous value
        // or stays empty.
        belvirexConfiguration.color2?.let {
            color2LiveData.postValue(it)
        }

        // With no stored token no fetch is made, and the elvis branch lowers progress at once.
        preferencesHelper.getUserToken()?.let {
            userDataSource.fetchCustomer(it.token,
                    success = { customer ->
                        customerLiveData.postValue(customer)

                        progressLiveData.postValue(false)
                    },
                    failure = {
                        progressLiveData.postValue(false)
                    })
        } ?: progressLiveData.postValue(false)
    }

}

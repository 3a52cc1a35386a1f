/*
 * Drives the admin dashboard through LiveData. fetchApp asks the Parse layer for the merchant's
 * App by object id; after that, loadBlocks fetches the home blocks and fires startMainSingleEvent
 * when they arrive. Every value is posted with postValue, so the callbacks may run on any thread.
 * The two single events are one-shot navigation signals for the screen, and manageAccountClicked
 * fires the second.
 */
package co.belvirex.app.admin.dashboard

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import co.belvirex.app.R
import co.belvirex.base.models.app.App
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.ParseHelper
import co.belvirex.base.utils.ParseInterface
import co.belvirex.base.utils.dataSources.BlocksDataSource
import co.belvirex.base.utils.dataSources.BlocksDataSourceInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent

class AdminDashboardViewModel(
    private val parse: ParseInterface = ParseHelper,
    private val blocksDataSource: BlocksDataSourceInterface = BlocksDataSource
) : ViewModel() {

    val loadingLiveData = MutableLiveData<Boolean>()
    val appLiveData = MutableLiveData<App>()
    val errorLiveData = MutableLiveData<String>()
    val startMainSingleEvent = SingleLiveEvent<Unit>()
    val startAccountSingleEvent = SingleLiveEvent<Unit>()

    /**
     * Loads the merchant's App into BelvirexConfiguration (ParseHelper also sets up the Storefront
     * client for its shop).
     */
    fun fetchApp(context: Context, objectId: String?) {
        // Without an object id no query is made: the spinner is cleared and an error string is
        // posted instead.
        if (objectId == null) {
            loadingLiveData.postValue(false)
            errorLiveData.postValue(context.getString(R.string.admin_no_app))
            return
        }
        loadingLiveData.postValue(true)
        parse.queryApplication(context.applicationContext, objectId, {
            // The success callback carries no value, so the App is read back from
            // BelvirexConfiguration; if it is still null, nothing is posted.
            BelvirexConfiguration.app?.let { appLiveData.postValue(it) }
            loadingLiveData.postValue(false)
        }, { error, _ ->
            loadingLiveData.postValue(false)
            // A null localized message falls back to the exception's toString.
            errorLiveData.postValue(error.localizedMessage ?: error.toString())
        })
    }

    fun loadBlocks() {
        loadingLiveData.postValue(true)
        // The spinner stays on until the blocks callback runs, which is the only exit shown.
        blocksDataSource.fetchBlocks {
            loadingLiveData.postValue(false)
            startMainSingleEvent.call()
        }
    }

    fun manageAccountClicked() {
        startAccountSingleEvent.call()
    }
}

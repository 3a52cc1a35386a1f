package co.belvirex.app.main.dashboard

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.utils.BelvirexConfiguration

/**
 * The home blocks, as BlocksDataSource left them (with their Storefront collections).
 */
class DashboardViewModel : ViewModel() {
    val blocksLiveData = MutableLiveData<List<SettingsBlock>>().apply {
        value = BelvirexConfiguration.processedBlocks.orEmpty()
    }
}

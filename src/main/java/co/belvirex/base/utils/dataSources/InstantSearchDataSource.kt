/*
 * Instant search works only while the instant search integration is configured. Searching builds a
 * Retrofit client for the integration URL, sends the term with the integration key, and returns
 * the call it started.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.instantSearch.InstantSearchResult
import co.belvirex.base.models.settings.Integration
import co.belvirex.base.utils.enums.IntegrationsValues
import co.belvirex.base.utils.helpers.RetrofitHelper
import co.belvirex.base.utils.helpers.runService
import co.belvirex.base.utils.services.InstantSearchService

import retrofit2.Call

object InstantSearchDataSource : InstantSearchDataSourceInterface {

    /**
     * Enabled means only that the integration is present; a present integration without a key
     * still counts as enabled, yet searching returns null.
     */
    override fun isInstantSearchEnabled(): Boolean {
        return getInstantSearch() != null
    }

    private fun getInstantSearch(): Integration? {
        return IntegrationsValues.getIntegration(IntegrationsValues.INSTANT_SEARCH)
    }

    override fun searchProductsIds(
        searchTerm: String,
        success: (InstantSearchResult) -> Unit,
        error: (Throwable) -> Unit
    ): Call<InstantSearchResult>? {
        // With no integration or no key, no request is made, neither callback runs, and the caller
        // gets null.
        val instantSearch = getInstantSearch() ?: return null
        val key = instantSearch.key ?: return null
        // Any null along this chain leaves call null, so nothing is sent and null is returned.
        val call = RetrofitHelper
            .createClient(IntegrationsValues.INSTANT_SEARCH.url)
            ?.create(InstantSearchService::class.java)
            ?.searchProducts(
                searchTerm,
                "YOUR_STORE_ID",
                key
            )
        // The same call is returned after it starts, so the caller can keep it, for example to
        // cancel a stale search.
        call?.runService(success, error)
        return call
    }
}

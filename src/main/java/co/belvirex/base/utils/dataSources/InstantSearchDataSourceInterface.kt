/*
 * Contract for checking whether instant search is available and for sending a search that may
 * return no call.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.instantSearch.InstantSearchResult

import retrofit2.Call

interface InstantSearchDataSourceInterface {

    fun isInstantSearchEnabled(): Boolean

    fun searchProductsIds(
        searchTerm: String,
        success: (InstantSearchResult) -> Unit,
        error: (Throwable) -> Unit
    ): Call<InstantSearchResult>?
}

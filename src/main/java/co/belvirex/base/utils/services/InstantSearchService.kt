/*
 * Retrofit search request: query text, store id and API key all go as query parameters, and the
 * JSON is read into an InstantSearchResult.
 */
package co.belvirex.base.utils.services

import co.belvirex.base.models.instantSearch.InstantSearchResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

// InstantSearch+ (base https://control.instantsearchplus.com/)
interface InstantSearchService {
    @GET("search")
    fun searchProducts(
        @Query("q") query: String,
        @Query("store_id") storeId: String,
        @Query("api_key") apiKey: String
    ): Call<InstantSearchResult>
}

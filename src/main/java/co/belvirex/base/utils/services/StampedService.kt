/*
 * Retrofit request for a product's Stamped reviews and the classes its JSON is read into; every
 * property has a default, so each class can be built with no arguments.
 */
package co.belvirex.base.utils.services

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

// Stamped reviews widget API (base https://stamped.io/api/widget/)
interface StampedService {
    @GET("reviews")
    fun getReviews(@Query("productId") productId: String, @Query("apiKey") apiKey: String): Call<StampedResponse>
}

class StampedResponse(val total: Int = 0, val rating: Float = 0f, val data: List<StampedReview>? = null)

class StampedReview(
    val author: String? = null,
    val reviewTitle: String? = null,
    val reviewMessage: String? = null,
    val reviewRating: Float = 0f,
    val verified: Boolean = false
)

/*
 * Retrofit request for a product's Yotpo reviews and the classes for its nested JSON: a response
 * holding a bottomline summary and a review list. SerializedName maps the snake_case JSON names
 * onto the properties.
 */
package co.belvirex.base.utils.services

import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

// Yotpo reviews widget API (base https://api.yotpo.com/v1/widget/)
interface YotpoService {
    /**
     * The app key is the first path segment, ahead of the product id.
     */
    @GET("{appKey}/products/{productId}/reviews.json")
    fun getReviews(@Path("appKey") appKey: String, @Path("productId") productId: String): Call<YotpoResponse>
}

class YotpoResponse(val response: YotpoReviews? = null)

class YotpoReviews(val bottomline: YotpoBottomline? = null, val reviews: List<YotpoReview>? = null)

class YotpoBottomline(
    @SerializedName("total_review") val totalReview: Int = 0,
    @SerializedName("average_score") val averageScore: Float = 0f
)

class YotpoReview(
    val user: YotpoUser? = null,
    val title: String? = null,
    val content: String? = null,
    val score: Float = 0f,
    @SerializedName("verified_buyer") val verifiedBuyer: Boolean = false
)

class YotpoUser(@SerializedName("display_name") val displayName: String? = null)

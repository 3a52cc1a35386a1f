/*
 * Serializable review data: the total count, the average rating and each review.
 */
package co.belvirex.base.models

import java.io.Serializable

class ProductReview(val total: Int, val averageRating: Float, val reviews: List<Review>) : Serializable

class Review(
    val user: String,
    val title: String,
    val content: String,
    val score: Float,
    val verifiedBuyer: Boolean
) : Serializable

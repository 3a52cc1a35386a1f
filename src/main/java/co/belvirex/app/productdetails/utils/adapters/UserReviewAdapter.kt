/*
 * Binds a fixed list of reviews, given at construction, to UserReviewViewHolder cards. The context
 * parameter is accepted but not used.
 */
package co.belvirex.app.productdetails.utils.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.productdetails.utils.viewHolders.UserReviewViewHolder
import co.belvirex.base.models.Review

/**
 * The review cards of the product details screen.
 */
class UserReviewAdapter(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val reviews: List<Review>
) : RecyclerView.Adapter<UserReviewViewHolder>() {

    /**
     * The holder inflates its own layout from the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserReviewViewHolder(parent)

    override fun getItemCount() = reviews.size

    override fun onBindViewHolder(holder: UserReviewViewHolder, position: Int) {
        holder.setupView(reviews[position])
    }
}

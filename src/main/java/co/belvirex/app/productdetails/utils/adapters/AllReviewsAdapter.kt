/*
 * Lists every review held in the ProductWithReview, one UserReviewViewHolder per review, in list
 * order.
 */
package co.belvirex.app.productdetails.utils.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.productdetails.utils.models.ProductWithReview
import co.belvirex.app.productdetails.utils.viewHolders.UserReviewViewHolder

/**
 * Every review of a product (reviews screen).
 */
class AllReviewsAdapter(private val productWithReview: ProductWithReview) : RecyclerView.Adapter<UserReviewViewHolder>() {

    /**
     * A getter, so the size and each bound item are read from productWithReview's list on every
     * call.
     */
    private val reviews get() = productWithReview.productReview.reviews

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserReviewViewHolder(parent)

    override fun getItemCount() = reviews.size

    override fun onBindViewHolder(holder: UserReviewViewHolder, position: Int) {
        holder.setupView(reviews[position])
    }
}

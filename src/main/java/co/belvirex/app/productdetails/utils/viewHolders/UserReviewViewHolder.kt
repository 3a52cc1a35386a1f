/*
 * Binds one Review into an inflated item_review row. The user name, title and content are parsed
 * from HTML into styled text, and the score drives the rating bar. The verified icon shows only
 * for verified buyers. setupView can be called again on the same holder when the RecyclerView
 * reuses the row.
 */
package co.belvirex.app.productdetails.utils.viewHolders

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.ImageView
import android.widget.TextView

import co.belvirex.app.productdetails.R
import co.belvirex.base.models.Review
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.visible

class UserReviewViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_review)) {

    fun setupView(review: Review) {
        itemView.findViewById<TextView>(R.id.userName).text = review.user.fromHtml()
        itemView.findViewById<TextView>(R.id.reviewTitle).text = review.title.fromHtml()
        itemView.findViewById<TextView>(R.id.reviewContent).text = review.content.fromHtml()
        itemView.findViewById<RatingBar>(R.id.ratingBar).rating = review.score

        // Both branches set the icon's visibility because holders are reused, so a row that last
        // showed a verified review must hide the icon again.
        itemView.findViewById<ImageView>(R.id.verifiedIcon).run {
            if (review.verifiedBuyer) {
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * Android N (API 24) and later take a mode flag; older versions only have the one-argument
     * form, which is deprecated on newer APIs, hence the suppression. LEGACY mode keeps the older
     * separation of block elements.
     */
    private fun String.fromHtml(): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        }
    }
}

/*
 * Binds product image URLs, set in bulk through setImages, to carousel pages loaded with the given
 * Glide RequestManager. A tap passes the page's URL to onImageClick. Binding position 0 starts the
 * hosting activity's postponed enter transition. That happens on every bind of the first page, and
 * the call is skipped when the context is not a FragmentActivity.
 */
package co.belvirex.app.productdetails.utils.viewHolders

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setUrlWithOwner

import com.bumptech.glide.RequestManager

import kotlinx.android.synthetic.main.item_carousel_image.view.*

/**
 * Product image pages; a tap hands the image URL to onImageClick.
 */
class ImageCarouselAdapter(
    private val glide: RequestManager,
    private val onImageClick: (String) -> Unit
) : RecyclerView.Adapter<ImageCarouselAdapter.ImageHolder>() {

    private var images: List<String> = emptyList()

    // Replaces every image and redraws all pages.
    fun setImages(images: List<String>) {
        this.images = images
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageHolder(parent.inflate(R.layout.item_carousel_image))

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val url = images[position]
        // Glide loads the URL into the page, tied to the adapter's RequestManager.
        holder.itemView.carouselImage.setUrlWithOwner(glide, url)
        holder.itemView.setOnClickListener { onImageClick(url) }
        // ProductDetailsActivity postpones its enter transition until the first image is bound.
        if (position == 0) (holder.itemView.context as? FragmentActivity)?.supportStartPostponedEnterTransition()
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view)
}

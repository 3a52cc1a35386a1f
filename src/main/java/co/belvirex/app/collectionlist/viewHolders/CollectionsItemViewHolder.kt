/*
 * Binds one collection entry in a recycler list. If the entry has a navigation image, only that
 * image is shown. Otherwise the product image area is revealed and the first product's image is
 * loaded into it. The title is set in both cases.
 */
package co.belvirex.app.collectionlist.viewHolders

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.app.collectionlist.R
import co.belvirex.base.utils.extensions.firstImage
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setUrlWithOwner
import co.belvirex.base.utils.extensions.setUrlWithOwnerNoPlaceholder
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.RequestManager

import kotlinx.android.synthetic.main.item_collection.view.*

class CollectionsItemViewHolder(
    private val glideManager: RequestManager,
    parent: ViewGroup
) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_collection)) {

    fun setupView(collectionItem: CollectionItem) {
        // A null navigationItem and a null imageUrl both take the fallback branch.
        if (collectionItem.navigationItem?.imageUrl != null) {
            // Holders are reused, so the product area is hidden here in case an earlier binding
            // made it visible.
            itemView.productsImages.gone()
            itemView.collectionImageView.setUrlWithOwnerNoPlaceholder(glideManager, collectionItem.navigationItem.imageUrl)
        } else {
            // No navigation image: fall back to the first product's image
            itemView.productsImages.visible()
            // No product or image gives a null url, which shows the placeholder instead of the
            // previous binding's image.
            itemView.productImage1.setUrlWithOwner(glideManager, collectionItem.collection.firstImage())

        }
        itemView.itemTitle.text = collectionItem.title
    }
}

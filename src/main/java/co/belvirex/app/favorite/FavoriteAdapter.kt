/*
 * Feeds favorite products to a grid that has one header row in front. Position 0 is a header whose
 * click asks the view model to share. Each later position shows items[position - 1], and its click
 * reports that item to the view model.
 */
package co.belvirex.app.favorite

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.base.utils.adapters.FeaturedProductsGridItemViewHolder
import co.belvirex.base.utils.extensions.setWidthAsHalf

import com.bumptech.glide.RequestManager

class FavoriteAdapter(
    private val glideManager: RequestManager,
    private val items: List<ProductWithVariantId>,
    private val viewModel: FavoriteViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (FavoriteViewType.HEADER.value == viewType) FavoriteHeader(parent) else {
            FeaturedProductsGridItemViewHolder(glideManager, parent).apply {
                itemView.setWidthAsHalf()
            }
        }
    }

    // Position 0 is the header, the rest are favorite items
    override fun getItemViewType(position: Int) =
        (if (position > 0) FavoriteViewType.ITEM else FavoriteViewType.HEADER).value

    override fun getItemCount(): Int {
        // An empty list gives zero rows, so the header appears only when there is at least one
        // item; three items give four rows.
        return if (items.isEmpty()) 0 else items.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeaturedProductsGridItemViewHolder) {
            // Positions are shifted by one for the header, so position 1 binds items[0].
            with(items[position - 1]) {
                holder.setupView(product)
                holder.itemView.setOnClickListener {
                    // Inside with, this is the whole ProductWithVariantId, so the click carries
                    // the variant id too.
                    viewModel.onItemClick(this)
                }
            }
        } else {
            // Any holder that is not a product item is treated as the header.
            holder.itemView.setOnClickListener {
                viewModel.onShareClick()
            }
        }
    }
}

/*
 * Product grid adapter. setProducts replaces the list, and each bind fills a cell and sets a tap
 * that reports the product. Binding the last position calls onBottomReached. With 20 products that
 * happens when index 19 is bound, and it fires again whenever that cell is rebound, so it can fire
 * more than once per page.
 */
package co.belvirex.base.utils.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.base.utils.listeners.ItemsClickListener
import co.belvirex.base.utils.listeners.ScrollBottomListener

import com.bumptech.glide.RequestManager
import com.shopify.buy3.Storefront

/**
 * Products grid; binding the last cell reports the bottom (for paging).
 */
class FeaturedProductsGridAdapter(
    private val glide: RequestManager,
    private val clickListener: ItemsClickListener,
    private val scrollListener: ScrollBottomListener
) : RecyclerView.Adapter<FeaturedProductsGridItemViewHolder>() {

    private var products: List<Storefront.Product> = emptyList()

    /**
     * Replaces the whole list and redraws every cell.
     */
    fun setProducts(products: List<Storefront.Product>) {
        this.products = products
        notifyDataSetChanged()
    }

    /**
     * The holder inflates its own cell and loads images through the shared RequestManager.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FeaturedProductsGridItemViewHolder(glide, parent)

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: FeaturedProductsGridItemViewHolder, position: Int) {
        val product = products[position]
        holder.setupView(product)
        // Set per bind so the tap reports the product now at this position.
        holder.itemView.setOnClickListener { clickListener.onProductClicked(product) }
        if (position == products.size - 1) scrollListener.onBottomReached()
    }
}

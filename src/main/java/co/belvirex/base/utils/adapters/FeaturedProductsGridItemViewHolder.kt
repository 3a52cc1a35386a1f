/*
 * A product grid cell. setupView fills the image, the title and the price. It shows the compare-at
 * price only when that price is higher than the current one, and it shows the sold-out label only
 * when every variant is marked unavailable. Every view is set on both branches, so a recycled cell
 * never keeps the previous product's state.
 */
package co.belvirex.base.utils.adapters

import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.extensions.compareAtPrice
import co.belvirex.base.utils.extensions.getImage
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.price
import co.belvirex.base.utils.extensions.setUrlWithOwner
import co.belvirex.base.utils.extensions.variantsList
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.RequestManager
import com.shopify.buy3.Storefront

import kotlinx.android.synthetic.main.item_featured_product.view.*

/**
 * A product grid cell: image, title, price, struck-through compare-at price and sold-out label.
 */
class FeaturedProductsGridItemViewHolder(
    private val glide: RequestManager,
    parent: ViewGroup
) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_featured_product)) {

    fun setupView(product: Storefront.Product) {
        // Glide loads the product's image through the adapter's RequestManager.
        itemView.image.setUrlWithOwner(glide, product.getImage())
        itemView.itemName.text = product.title
        itemView.itemPrice.text = product.price.asCurrency
        // On sale only when the compare-at price is higher. For example, compare-at 30 and price
        // 20 shows both prices with the red color, while equal prices hide the compare-at price
        // and use gray.
        val onSale = product.compareAtPrice > product.price
        if (onSale) {
            itemView.itemPriceCompareAt.visible()
            itemView.itemPriceCompareAt.text = product.compareAtPrice.asCurrency
        } else {
            itemView.itemPriceCompareAt.gone()
        }
        itemView.itemPrice.setTextColor(
            ContextCompat.getColor(itemView.context, if (onSale) R.color.price_red else R.color.price_gray)
        )
        // Sold out only when every known variant says so (an unqueried flag reads as null).
        val variants = product.variantsList
        // A product with no variants never shows sold out. A single variant whose flag is null or
        // true also keeps the label hidden.
        if (variants.isNotEmpty() && variants.all { it.availableForSale == false }) itemView.soldOut.visible()
        else itemView.soldOut.gone()
    }

    // Strike-through is set once, when the holder is created, and it stays on across every later
    // bind.
    init {
        itemView.itemPriceCompareAt.paintFlags = itemView.itemPriceCompareAt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}

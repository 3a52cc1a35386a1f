/*
 * Binds each CartItem to a row showing image, product and variant titles, price and count, and
 * passes a row tap on as the item's product. The list is only ever replaced whole by setProducts,
 * which redraws every row. The adapter holds no other state.
 */
package co.belvirex.app.cart.viewHolders

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.base.models.app.CartItem
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.extensions.getImage
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setUrlWithOwner
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.CartHelperInterface
import co.belvirex.base.utils.listeners.ItemsClickListener

import com.bumptech.glide.RequestManager

import kotlinx.android.synthetic.main.item_cart_product.view.*

/**
 * Cart rows. The + and - buttons change the count through CartHelper, whose observers then
 * deliver the new list.
 */
class ProductsAdapter(
    private val glide: RequestManager,
    private val listener: ItemsClickListener,
    private val cartHelper: CartHelperInterface = CartHelper
) : RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {

    // Starts empty, so getItemCount returns 0 until the first setProducts.
    private var products: List<CartItem> = emptyList()

    fun setProducts(products: List<CartItem>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(parent.inflate(R.layout.item_cart_product))

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item = products[position]
        with(holder.itemView) {
            cartProductImage.setUrlWithOwner(glide, item.product.getImage())
            cartProductTitle.text = item.product.title
            cartProductVariant.text = item.variant.title
            // This is the variant's price field, not multiplied by the count: two of an item
            // priced 5.00 still show 5.00 here.
            cartProductPrice.text = item.variant.price.asCurrency
            cartProductCount.text = item.count.toString()
            // Both listeners capture this row's item at bind time. A rebind replaces them, so a
            // tap always acts on the item last bound to the row.
            cartProductPlus.setOnClickListener { cartHelper.addItemCount(item) }
            cartProductMinus.setOnClickListener { cartHelper.decreaseItemCount(item) }
            setOnClickListener { listener.onProductClicked(item.product) }
        }
    }

    class ProductViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view)
}

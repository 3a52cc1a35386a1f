/*
 * Tap callbacks for list items; only onProductClicked must be implemented, and the others default
 * to doing nothing.
 */
package co.belvirex.base.utils.listeners

import android.view.View

import com.shopify.buy3.Storefront

interface ItemsClickListener {
    fun onProductClicked(product: Storefront.Product)
    fun onCollectionClicked(collection: Storefront.Collection) {}
    fun onWebPageClick(url: String) {}
    fun onSearchClicked(view: View, hint: String) {}
}

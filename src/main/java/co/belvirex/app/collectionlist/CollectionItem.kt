package co.belvirex.app.collectionlist

import co.belvirex.base.models.settings.NavigationItem

import com.shopify.buy3.Storefront

/**
 * A collection row; the navigation item (when configured) gives its title, image and sub-items.
 */
class CollectionItem(val collection: Storefront.Collection, val navigationItem: NavigationItem?) {
    val title: String? = navigationItem?.title ?: collection.title
}

/*
 * Callback the collections list uses to report which row was tapped.
 */
package co.belvirex.app.collectionlist.listeners

import co.belvirex.app.collectionlist.CollectionItem

interface OnCollectionItemClickListener {
    fun onCollectionItemClick(collectionItem: CollectionItem)
}

/*
 * Shows CollectionItems in rows drawn by CollectionsItemViewHolder and reports the tapped row's
 * item to the listener. setCollectionItems replaces the whole list and redraws every row.
 */
package co.belvirex.app.collectionlist.viewHolders

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.app.collectionlist.listeners.OnCollectionItemClickListener

import com.bumptech.glide.RequestManager

class CollectionsAdapter(
    private val glide: RequestManager,
    private val listener: OnCollectionItemClickListener
) : RecyclerView.Adapter<CollectionsItemViewHolder>() {

    private var items: List<CollectionItem> = emptyList()

    fun setCollectionItems(items: List<CollectionItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CollectionsItemViewHolder(glide, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CollectionsItemViewHolder, position: Int) {
        val item = items[position]
        holder.setupView(item)
        // The click listener is reset on each bind, so a recycled row reports the item now bound
        // to it.
        holder.itemView.setOnClickListener { listener.onCollectionItemClick(item) }
    }
}

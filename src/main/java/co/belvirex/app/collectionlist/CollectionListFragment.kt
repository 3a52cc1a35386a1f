/*
 * Lists browse items from CollectionListViewModel and routes each tap. Items without sub-items
 * open the collection's product grid, and items with sub-items open the sub-items screen. Items
 * are fetched only while the view model has none, so rotating or rebuilding the view reuses the
 * loaded list. A new adapter is made on each view creation and gets its items through the LiveData
 * observer.
 */
package co.belvirex.app.collectionlist

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.app.collection.CollectionActivity
import co.belvirex.app.collectionlist.listeners.OnCollectionItemClickListener
import co.belvirex.app.collectionlist.subitems.SubItemsActivityActivity
import co.belvirex.app.collectionlist.viewHolders.CollectionsAdapter
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.fragment_collection_list.*

/**
 * The "browse" screen: configured navigation items (or the shop's collections).
 */
class CollectionListFragment : BaseFragment(), OnCollectionItemClickListener {

    private val viewModel by lazy { ViewModelProviders.of(this).get(CollectionListViewModel::class.java) }
    // Nullable because it is only created in onViewCreated; until then, item deliveries are
    // skipped.
    private var adapter: CollectionsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return container.inflate(R.layout.fragment_collection_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = CollectionsAdapter(Glide.with(this), this)
        collectionListRecyclerView.adapter = adapter
        setupObserver(viewModel.collectionItemsLiveData to ::onCollectionItems)
        setupObserver(viewModel.loadingLiveData to ::onLoading)
        // A null value means the view model has not delivered items yet. An empty list is not
        // null, so it is not fetched again.
        if (viewModel.collectionItemsLiveData.value == null) viewModel.fetchCollections()
    }

    private fun onCollectionItems(items: List<CollectionItem>) {
        adapter?.setCollectionItems(items)
    }

    private fun onLoading(isLoading: Boolean) {
        if (isLoading) collectionListProgress.visible() else collectionListProgress.gone()
    }

    override fun onCollectionItemClick(collectionItem: CollectionItem) {
        // A fragment with no activity ignores the tap.
        val context = activity ?: return
        // A null navigation item and an empty sub-item list both lead to the collection screen.
        val intent = if (collectionItem.navigationItem?.subItems.isNullOrEmpty()) {
            Intent(context, CollectionActivity::class.java).putExtra("collection", collectionItem.collection)
        } else {
            Intent(context, SubItemsActivityActivity::class.java).putExtra("navigationItem", collectionItem.navigationItem)
        }
        // SubItemsActivityActivity needs a title.
        intent.putExtra("title", collectionItem.title.orEmpty())
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter, R.anim.exit)
    }
}

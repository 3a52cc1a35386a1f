/*
 * Screen that lists collection items from SubItemsActivityViewModel and lets the user drill down
 * through them. onCreate builds the adapter, inflates the layout, wires the toolbar and list,
 * subscribes to the view model's items and loading LiveData, and then hands the intent's
 * "navigationItem" extra to the view model. Tapping an item opens another instance of this
 * activity if that item has sub-items, or CollectionActivity if it has none. Each hop passes the
 * item's title in the "title" extra, which becomes the next screen's title.
 */
package co.belvirex.app.collectionlist.subitems

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import co.belvirex.app.collection.CollectionActivity
import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.app.collectionlist.R
import co.belvirex.app.collectionlist.listeners.OnCollectionItemClickListener
import co.belvirex.app.collectionlist.viewHolders.CollectionsAdapter
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_subitems.*

class SubItemsActivityActivity : BaseActivity(), OnCollectionItemClickListener {

    // Lazy, so the ViewModelProviders lookup first runs inside onCreate, once the activity is
    // attached.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SubItemsActivityViewModel::class.java)
    }

    var adapter: CollectionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before setupView, which assigns it to the RecyclerView.
        adapter = CollectionsAdapter(Glide.with(this), this)
        setContentView(R.layout.activity_subitems)
        setupView()
        registerObservers()
        // Runs after the observers are registered, so the view model receives its navigation item
        // only once this screen already listens.
        getNavigationItem()
    }

    private fun getNavigationItem() {
        viewModel.navigationItem = intent.getParcelableExtra("navigationItem")
        // Shown upper-cased, e.g. "Shoes" becomes "SHOES".
        title = intent.getStringExtra("title").toUpperCase()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reverses the enter/exit transition used when this screen was opened from
        // onCollectionItemClick.
        overridePendingTransition(co.belvirex.app.R.anim.left_to_right, co.belvirex.app.R.anim.right_to_left)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                this.finish()
                overridePendingTransition(co.belvirex.app.R.anim.left_to_right, co.belvirex.app.R.anim.right_to_left)
            }
        }
        // Returns true for every menu item, so every selection counts as handled.
        return true
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateToolbarItemsColor(toolbar)
        recyclerView.adapter = adapter
    }

    private fun registerObservers() {
        setupObserver(viewModel.collectionItemsLiveData to ::collectionItemsObserver)
        setupObserver(viewModel.loadingLiveData to ::loadingObserver)
    }

    private fun loadingObserver(isLoading: Boolean) {
        if (isLoading) progressIndicator.visible() else progressIndicator.gone()
    }

    private fun collectionItemsObserver(collectionItems: List<CollectionItem>) {
        adapter?.setCollectionItems(collectionItems)
        // Replays the list's layout animation on each new list of items.
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCollectionItemClick(collectionItem: CollectionItem) {
        val intent: Intent
        // isNullOrEmpty covers both a null navigation item and null sub-items. An item with two
        // sub-items opens this activity again one level deeper, while any other item opens its
        // collection.
        if (collectionItem.navigationItem?.subItems.isNullOrEmpty().not()) {
            intent = Intent(this, SubItemsActivityActivity::class.java)
            intent.putExtra("navigationItem", collectionItem.navigationItem)
            intent.putExtra("title", collectionItem.title)
        } else {
            intent = Intent(this, CollectionActivity::class.java)
            intent.putExtra("collection", collectionItem.collection)
            intent.putExtra("title", collectionItem.title)
        }
        startActivity(intent)
        overridePendingTransition(co.belvirex.app.R.anim.enter, co.belvirex.app.R.anim.exit)
    }
}

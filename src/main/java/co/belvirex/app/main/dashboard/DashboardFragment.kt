/*
 * Shows the dashboard as a list of settings blocks and routes taps in those blocks to other
 * screens. Once the view exists, it builds a DashboardAdapter with a Glide request manager and
 * this fragment as its click listener. It then attaches the adapter to the recycler view and feeds
 * it every list emitted by the view model's blocksLiveData. The click callbacks open product
 * details, a collection, a web page or search through the hosting activity.
 */
package co.belvirex.app.main.dashboard

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.collection.CollectionActivity
import co.belvirex.app.main.R
import co.belvirex.app.main.search.SearchActivity
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.transitionOptions
import co.belvirex.base.utils.helpers.DashboardBlockType
import co.belvirex.base.utils.listeners.ItemsClickListener

import com.bumptech.glide.Glide
import com.shopify.buy3.Storefront

import io.ckl.webview.WebViewActivity

import kotlinx.android.synthetic.main.activity_dashboard.view.*

class DashboardFragment : BaseFragment(), ItemsClickListener
{
    // Created on first use and scoped to this fragment, so the same view model is returned across
    // configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this).get(DashboardViewModel::class.java) }

    var adapter: DashboardAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return container.inflate(R.layout.activity_dashboard)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is rebuilt each time the view is created. It must exist before setupView
        // attaches it and before the observer starts delivering items.
        adapter = DashboardAdapter(Glide.with(this), this)
        setupView()
        registerObservers()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment returns to the foreground.
        adapter?.notifyDataSetChanged()
    }

    private fun setupView()
    {
        // Called only from onViewCreated, where the fragment's view is already set, so the
        // non-null assertion holds.
        view!!.recyclerView.adapter = adapter
        // Video blocks are never recycled
        view!!.recyclerView.recycledViewPool.setMaxRecycledViews(DashboardBlockType.VIDEO.value, 0)
    }

    private fun registerObservers()
    {
        setupObserver(viewModel.blocksLiveData to ::setupItems)
    }

    private fun setupItems(items: List<SettingsBlock>)
    {
        adapter?.setItems(items)
    }

    @SuppressLint("RestrictedApi")
    override fun onProductClicked(product: Storefront.Product) {
        val intent = Intent(activity, ProductDetailsActivity::class.java)
        intent.putExtra("product", product)
        // Started from the activity, so the result is delivered to the activity's onActivityResult
        // rather than to this fragment's.
        activity?.startActivityForResult(intent, 42)
    }

    override fun onCollectionClicked(collection: Storefront.Collection) {
        val intent = Intent(activity, CollectionActivity::class.java)
        intent.putExtra("collection", collection)
        activity?.startActivity(intent)
        
        activity?.overridePendingTransition(co.belvirex.app.R.anim.enter, co.belvirex.app.R.anim.exit)
    }

    override fun onWebPageClick(url: String) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", "")
            it.startActivity(intent)
        }
    }

    override fun onSearchClicked(view: View, hint: String) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putExtra("hint", hint)

        // The tapped view is passed in to build the transition options for opening search.
        activity?.startActivity(intent, activity?.transitionOptions(view))
    }
}

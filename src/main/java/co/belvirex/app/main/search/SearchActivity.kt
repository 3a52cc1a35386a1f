/*
 * Shows a search screen where each text change asks SearchViewModel for matching products, shown
 * in a grid. The list and the progress indicator follow the view model's LiveData. Reaching the
 * list bottom requests more results, and a product tap opens ProductDetailsActivity, whose OK
 * result opens CartActivity.
 */
package co.belvirex.app.main.search

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.main.R
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.adapters.FeaturedProductsGridAdapter
import co.belvirex.base.utils.extensions.afterTextChanged
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.hideKeyboard
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.showKeyboard
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.visible
import co.belvirex.base.utils.listeners.ItemsClickListener
import co.belvirex.base.utils.listeners.ScrollBottomListener
import com.bumptech.glide.Glide
import com.shopify.buy3.Storefront
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), ItemsClickListener, ScrollBottomListener {

    private val viewModel: SearchViewModel by lazy { ViewModelProviders.of(this).get(SearchViewModel::class.java) }
    private val adapter: FeaturedProductsGridAdapter by lazy { FeaturedProductsGridAdapter(Glide.with(this), this, this) }

    // setContentView must run first because the later steps reach views through the synthetic
    // layout properties.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupView()
        setupEditText()
        registerObservers()
    }

    // Request code 42 is the one onProductClicked uses, so only an OK result from product details
    // opens the cart.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       if (requestCode == 42 && resultCode == Activity.RESULT_OK) startCart()
    }

    // Returns true for every item, so all selections count as handled even though only home acts.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> supportFinishAfterTransition()
        }
        return true
    }

    private fun registerObservers() {
        setupObserver(viewModel.productsLiveData to this::setupProductsData)
        setupObserver(viewModel.progressLiveData to this::onProgressChange)
    }

    private fun setupEditText() {
        val hint = intent.getStringExtra("hint")
        editText.hint = hint
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        // Every text change reaches the view model, which resets paging and starts a fresh search.
        editText.afterTextChanged(viewModel::onSearchChange)
        editText.requestFocus()
        showKeyboard()
        // Returning true consumes the keyboard action, so it only closes the keyboard.
        editText.setOnEditorActionListener { _, _, _ ->
            hideKeyboard()
            true
        }
    }

    private fun setupView() {
        title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateToolbarItemsColor(toolbar)
        recyclerView.adapter = adapter
    }

    private fun startCart() {
        startActivity(Intent(this, CartActivity::class.java))
    }

    private fun onProgressChange(isLoading: Boolean) {
        if (isLoading) progressIndicator.visible()
        else progressIndicator.gone()
    }

    // Receives the whole list whether it replaced or extended the old one; the recycled view pool
    // is emptied first.
    private fun setupProductsData(products: List<Storefront.Product>) {
        recyclerView.recycledViewPool.clear()
        adapter.setProducts(products)
    }

    override fun onProductClicked(product: Storefront.Product) {
        hideKeyboard()
        startActivityForResult(
                Intent(this, ProductDetailsActivity::class.java).putExtra("product", product),
                42
        )
    }

    // Uses the current field text; the view model ignores this when it holds no cursor.
    override fun onBottomReached() {
        viewModel.loadMore(editText.text.toString())
    }
}

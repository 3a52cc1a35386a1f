/*
 * Hosts one collection's product grid. It hands the intent's collection id and object to
 * CollectionViewModel once, then only reacts to the view model's LiveData for products, title,
 * progress, filter categories and hiding the filter button. The sort and filter choices are also
 * held here, in sortIndex and checkedFilters, and kept in step with the view model, which treats
 * sorting and filtering as exclusive. A product tap opens details with request 42, and a RESULT_OK
 * from it opens the cart. Reaching the grid's bottom asks the view model for more.
 */
package co.belvirex.app.collection

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import co.belvirex.app.R
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.settings.FilterCategory
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.adapters.FeaturedProductsGridAdapter
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.setupSingleEventObserver
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.visible
import co.belvirex.base.utils.listeners.ItemsClickListener
import co.belvirex.base.utils.listeners.ScrollBottomListener

import com.bumptech.glide.Glide
import com.shopify.buy3.Storefront

import kotlinx.android.synthetic.main.activity_collection.*

/**
 * Product grid of one collection with paging, sort and tag filters (CollectionViewModel).
 */
class CollectionActivity : BaseActivity(), ItemsClickListener, ScrollBottomListener {

    private val viewModel by lazy { ViewModelProviders.of(this).get(CollectionViewModel::class.java) }
    private val adapter by lazy { FeaturedProductsGridAdapter(Glide.with(this), this, this) }

    // Spinner position last acted on; 0 is the first entry of R.array.collection_sort_options.
    private var sortIndex = 0
    // Filter choices survive reopening the dialog; indexes follow the last tag list.
    private var checkedFilters = BooleanArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        setupView()
        registerObservers()

        // Null when the extra is missing or of another type. Both the object and the id go to the
        // view model as given.
        val collection = intent.getSerializableExtra("collection") as? Storefront.Collection
        // An explicit title wins and is upper-cased; otherwise onCollection fills the title later.
        intent.getStringExtra("title")?.let { title = it.toUpperCase() }
        // Only on a fresh start: after rotation the retained view model already holds its data,
        // and the observers get its current values again.
        if (savedInstanceState == null) {
            viewModel.onCreate(intent.getStringExtra("collection_id"), collection)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // The reverse animation pair is applied right after finish so the screen slides back
            // out.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Product details finishes with RESULT_OK after "add to bag": show the cart.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, CartActivity::class.java))
        }
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateToolbarItemsColor(toolbar)
        collectionRecyclerView.adapter = adapter

        sortSpinner.adapter = ArrayAdapter.createFromResource(
            this, R.array.collection_sort_options, android.R.layout.simple_spinner_item
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner reports its initial position too; only real changes reload.
                if (position != sortIndex) {
                    sortIndex = position
                    // The view model drops applied filters on a sort change.
                    checkedFilters = BooleanArray(checkedFilters.size)
                    viewModel.sortItemSelected(position)
                }
            }
        }
        // The dialog is not opened here. The view model answers through
        // filterCategoriesSingleEvent, which reaches showFilterDialog.
        filterButton.setOnClickListener { viewModel.showFilters() }
    }

    private fun registerObservers() {
        setupObserver(viewModel.productsLiveData to ::onProducts)
        setupObserver(viewModel.collectionLiveData to ::onCollection)
        setupObserver(viewModel.progressLiveData to ::onProgress)
        setupObserver(viewModel.filterCategoriesSingleEvent to ::showFilterDialog)
        setupSingleEventObserver(viewModel.hideFiltersSingleEvent to { filterButton.gone() })
    }

    private fun onProducts(products: List<Storefront.Product>) {
        adapter.setProducts(products)
        // The empty view follows each delivered list and is shown only when that list has no
        // products.
        if (products.isEmpty()) collectionEmpty.visible() else collectionEmpty.gone()
    }

    private fun onCollection(collection: Storefront.Collection) {
        // The dashboard opens this screen without a title: fall back to the collection's.
        if (intent.getStringExtra("title") == null) {
            title = collection.title?.toUpperCase()
        }
    }

    private fun onProgress(isLoading: Boolean) {
        if (isLoading) progressIndicator.visible() else progressIndicator.gone()
    }

    private fun showFilterDialog(categories: List<FilterCategory>) {
        // One choice per tag: a whole category would match every product with any of its tags.
        val allTags = categories.flatMap { it.tags.orEmpty() }.distinct()
        // Saved checks are kept while the tag count stays the same. For example, 5 tags then 5
        // tags keep their checks, while 5 then 6 clears them all.
        if (checkedFilters.size != allTags.size) checkedFilters = BooleanArray(allTags.size)
        // The click callback writes checks straight into checkedFilters, so choices made before
        // Cancel are still there the next time the dialog opens.
        AlertDialog.Builder(this)
            .setTitle(R.string.filter)
            .setMultiChoiceItems(allTags.toTypedArray(), checkedFilters) { _, which, isChecked ->
                checkedFilters[which] = isChecked
            }
            .setPositiveButton(R.string.apply) { _, _ ->
                val tags = allTags.filterIndexed { index, _ -> checkedFilters[index] }
                // A sort change is dropped by the view model when filters apply.
                sortIndex = 0
                // sortIndex is set to 0 first, so the onItemSelected call this may cause sees no
                // change and neither reloads nor clears the checks.
                sortSpinner.setSelection(0)
                viewModel.applyFilters(tags)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onProductClicked(product: Storefront.Product) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("product", product)
        // Request 42 pairs with the check in onActivityResult.
        startActivityForResult(intent, 42)
    }

    override fun onBottomReached() {
        viewModel.onListBottomReached()
    }
}

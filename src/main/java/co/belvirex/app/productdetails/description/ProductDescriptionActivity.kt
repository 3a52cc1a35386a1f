/*
 * Shows a product description, passed in the launching intent, as an HTML page in a WebView.
 * onCreate builds the toolbar and layout, gives the intent's "productDescription" string to the
 * view model, then registers setupWebView against the view model's HTML LiveData through
 * setupObserver. The page itself is built in the view model; this screen only loads whatever
 * string arrives.
 */
package co.belvirex.app.productdetails.description

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.webkit.WebView

import co.belvirex.app.productdetails.R
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.updateToolbarItemsColor

class ProductDescriptionActivity: BaseActivity() {

    /**
     * The view model is fetched lazily, on first use, from the activity's ViewModelProviders.
     */
    private val viewModel:ProductDescriptionViewModel by lazy {
        ViewModelProviders.of(this).get(ProductDescriptionViewModel::class.java)
    }

    /**
     * setupView must run first, because setupWebView looks up the WebView in the content view that
     * setupView sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupViewModel()
        registerObservers()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the toolbar's up arrow closes the screen, but every item is still reported as
        // handled by returning true.
        if (item?.itemId == android.R.id.home) {
            finish()
        }

        return true
    }

    private fun setupView() {
        setContentView(R.layout.activity_product_description)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        updateToolbarItemsColor(toolbar)

        title = "Description"
    }

    private fun setupViewModel() {
        // A missing or non-String extra gives null, so setup is skipped, nothing is emitted and
        // the WebView stays blank.
        val productDescription = intent.getSerializableExtra("productDescription") as? String
        productDescription?.let { viewModel.setup(productDescription) }
    }

    private fun registerObservers() {
        setupObserver(viewModel.descriptionHtmlLiveData to ::setupWebView)
    }

    private fun setupWebView(descriptionHtml: String?) {
        val webView = findViewById<WebView>(R.id.descriptionWebView)
        // The app's assets are the base, so the page's WebView.css link resolves; no history URL.
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                descriptionHtml,
                "text/html",
                "UTF-8", "")
    }
}

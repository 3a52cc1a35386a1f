/*
 * Lists a product's reviews in a RecyclerView. setupView sets the layout and a toolbar with an up
 * arrow. It then reads a ProductWithReview from the "product_with_reviews" extra and hands it to
 * an AllReviewsAdapter, which supplies the rows.
 */
package co.belvirex.app.productdetails.reviews

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.os.Bundle
import android.view.MenuItem

import co.belvirex.app.productdetails.R
import co.belvirex.app.productdetails.utils.adapters.AllReviewsAdapter
import co.belvirex.app.productdetails.utils.models.ProductWithReview
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.extensions.updateToolbarItemsColor

class ReviewsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any menu item, not just the up arrow, acts as back, and returning true marks it
        // consumed.
        onBackPressed()
        return true
    }

    private fun setupView() {
        setContentView(R.layout.activity_reviews)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        updateToolbarItemsColor(toolbar)

        // The title string comes from the co.belvirex.app module's resources, not this module's R.
        setTitle(co.belvirex.app.R.string.reviews)

        // If the extra is missing or of another type, no adapter is set and the list stays empty.
        val productWithReview = intent.getSerializableExtra("product_with_reviews") as? ProductWithReview
        productWithReview?.let {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.adapter = AllReviewsAdapter(productWithReview)
        }
    }
}

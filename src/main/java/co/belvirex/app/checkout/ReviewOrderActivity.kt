/*
 * Adds one TextView per shipping rate, each showing the rate's title and formatted price, and
 * finishes with RESULT_OK on confirm. Leaving any other way gives the caller Android's default
 * canceled result.
 */
package co.belvirex.app.checkout

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import co.belvirex.app.R
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.extensions.asCurrency

import com.shopify.buy3.Storefront

import kotlinx.android.synthetic.main.activity_review_order.*

/**
 * Lists the checkout's shipping rates; confirming returns RESULT_OK to the cart (request 43).
 */
class ReviewOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_order)
        setSupportActionBar(toolbar)
        setTitle(R.string.review_order)

        // The extra is read as an array of any type and only ShippingRate elements are kept, so a
        // missing or differently typed extra yields no rows instead of a crash.
        val rates = (intent.getSerializableExtra("shipping_rates") as? Array<*>)
            ?.filterIsInstance<Storefront.ShippingRate>().orEmpty()
        rates.forEach { rate ->
            reviewOrderRates.addView(TextView(this).apply {
                text = getString(R.string.shipping_rate_line, rate.title, rate.price.asCurrency)
            })
        }

        reviewOrderConfirm.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}

/*
 * Shows one storefront product. It reads the product, or its deep-link keys, from the launching
 * intent and hands them to ProductDetailsViewModel, then renders whatever that view model's
 * LiveData streams emit. onCreate wires everything in a fixed order: views, intent, observers,
 * clicks. After that, taps call view model methods, and navigation comes back as single events
 * that open the reviews, description, web page or full-image screens. Besides the view model, the
 * activity keeps only the carousel adapter and the share text.
 */
package co.belvirex.app.productdetails

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import co.belvirex.app.productdetails.description.ProductDescriptionActivity
import co.belvirex.app.productdetails.reviews.ReviewsActivity
import co.belvirex.app.productdetails.utils.adapters.UserReviewAdapter
import co.belvirex.app.productdetails.utils.adapters.VariantAdapter
import co.belvirex.app.productdetails.utils.models.ProductWithReview
import co.belvirex.app.productdetails.utils.viewHolders.ImageCarouselAdapter
import co.belvirex.base.models.ProductReview
import co.belvirex.base.models.Review
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.modules.FullImageActivity
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.extensions.compareAtPrice
import co.belvirex.base.utils.extensions.createAccountAlertDialog
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.imagesUrls
import co.belvirex.base.utils.extensions.price
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.share
import co.belvirex.base.utils.extensions.shopUrl
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.variantsList
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.Glide
import com.like.LikeButton
import com.like.OnLikeListener
import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

import io.ckl.webview.WebViewActivity

import kotlinx.android.synthetic.main.activity_product_details.*

class ProductDetailsActivity : BaseActivity() {
    private var adapter: ImageCarouselAdapter? = null
    // Filled with the product's shop URL in setupLinks. Until the first product arrives, the share
    // menu item sends this initial value.
    private var shareString = ""

    // ViewModelProviders keeps the same instance across configuration changes. Being lazy, it is
    // first created when processIntent asks for it inside onCreate.
    private val viewModel: ProductDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(ProductDetailsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be created before setupView, which attaches this adapter to recyclerView; otherwise
        // the carousel would get a null adapter.
        adapter = ImageCarouselAdapter(Glide.with(this)) { onImageClick(it) }

        setupView()
        processIntent()
        registerObservers()
        registerClicks()

        // Postponed only after the views, intent and observers are set up, so the shared-element
        // enter transition waits for the carousel's first image, or for setupImages when there is
        // none.
        supportPostponeEnterTransition()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product_details, menu)
        return true
    }

    // Returns true for every item, including ids not handled here.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.shareProduct -> {
                share(shareString)
            }
        }
        return true
    }

    // Finishing after the transition lets the shared-element return animation play instead of a
    // plain close.
    override fun onBackPressed() {
        supportFinishAfterTransition()
    }

    private fun onImageClick(url: String) {
        val intent = Intent(this@ProductDetailsActivity, FullImageActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
        // Replaces the window animation with a fade for the full-image screen.
        overridePendingTransition(co.belvirex.app.R.anim.fade_in, co.belvirex.app.R.anim.fade_out)
    }

    private fun showWebViewActivity(url: String, @StringRes webviewTitleRes: Int) {
        // The string resource is upper-cased before it becomes the web view's title extra.
        val title = getString(webviewTitleRes).toUpperCase()
        val intent = Intent(this@ProductDetailsActivity, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    private fun processIntent() {
        // Both query parameters come from a deep-link URI. When the intent has no data, both
        // values are null.
        val (productHandle, productId) = listOf("product_handle", "product_id").map {
            intent?.data?.getQueryParameter(it)
        }

        // The safe casts turn a missing or wrongly typed extra into null. The view model therefore
        // gets nulls for whatever was not supplied, whether that is the product object, the
        // variant id or the link keys.
        viewModel.onCreate(
            intent?.getSerializableExtra("product") as? Storefront.Product,
            intent?.getSerializableExtra("variant_id") as? String,
            productHandle,
            productId
        )
    }

    private fun registerClicks() {
        findViewById<AppCompatButton>(R.id.addToBag)
            .setOnClickListener {
                // The variant is chosen by the spinner's current position, the same index the view
                // model pushes back through selectedVariantIndexLiveData.
                viewModel.addProduct(variantSpinner.selectedItemPosition)
                // RESULT_OK is set before finishing, so the calling screen learns that a product
                // was added to the bag.
                setResult(Activity.RESULT_OK)
                supportFinishAfterTransition()
            }

        viewAllReviews.setOnClickListener {
            viewModel.viewAllReviews()
        }

        descriptionLayout.setOnClickListener {
            viewModel.descriptionClicked()
        }
    }

    private fun setupView() {
        // Must run first, because every synthetic view reference used below resolves against this
        // layout.
        setContentView(R.layout.activity_product_details)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        updateToolbarItemsColor(findViewById<Toolbar>(R.id.toolbar))

        recyclerView.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        circleIndicator.setRecyclerView(recyclerView)

        // The strike-through marks the compare-at value as the old price.
        itemPriceCompareAt.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // If no second color is configured, or it does not convert, the button keeps the
        // background from the layout.
        BelvirexConfiguration.color2?.asColor?.let {
            findViewById<AppCompatButton>(R.id.addToBag).setBackgroundColor(it)
        }

        // Snaps the reviews list one card at a time, like the image carousel.
        PagerSnapHelper().attachToRecyclerView(reviewsRecyclerView)

        // When the app configuration is null, neither branch runs, so Google Pay and its separator
        // keep their layout visibility.
        BelvirexConfiguration.app?.let {
            if (it.googlePayEnabled) {
                googlePay.visible()
                buttonsSeparator.visible()
            } else {
                googlePay.gone()
                buttonsSeparator.gone()
            }
        }
    }

    private fun registerObservers() {
        // Each pair binds one view model stream to the handler below that renders it or navigates.
        with(viewModel) {
            setupObserver(productLiveData to ::setupInfo)
            setupObserver(progressLiveData to ::progressObserver)
            setupObserver(soldOutLiveData to ::soldOutObserver)
            setupObserver(productReviewLiveData to ::productReviewObserver)
            setupObserver(usersReviewsLiveData to ::usersReviewsObserver)
            setupObserver(isInWishList to ::isInWishListObserver)
            setupObserver(loggedInLiveData to ::loggedInLiveDataObserver)
            setupObserver(selectedVariantLiveData to ::selectedVariantObserver)
            setupObserver(selectedVariantIndexLiveData to ::selectedVariantIndexObserver)
            setupObserver(showFavorite to ::showFavoriteObserver)
            setupObserver(productWithReviewSingleEvent to ::showReviewsActivity)
            setupObserver(errorLiveData to ::errorLiveDataObserver)
            setupObserver(productDescriptionSingleEvent to ::showProductDescription)
        }
    }

    // Errors are only logged; the screen shows nothing for them.
    private fun errorLiveDataObserver(error: GraphError) {
        Log.e("ProductDetailsViewModel", error.localizedMessage, error)
    }

    private fun showReviewsActivity(productWithReview: ProductWithReview) {
        val intent = Intent(this, ReviewsActivity::class.java)
        intent.putExtra("product_with_reviews", productWithReview)
        startActivity(intent)
    }

    private fun usersReviewsObserver(reviews: List<Review>) {
        reviewsPanel.visible()
        // A new adapter is built for each emitted list, replacing the previous one.
        reviewsRecyclerView.adapter = UserReviewAdapter(this, reviews)
    }

    private fun selectedVariantIndexObserver(index: Int) {
        // A programmatic selection can fire onItemSelected, which reports the same index back
        // through variantSelected.
        variantSpinner.setSelection(index)
    }

    private fun selectedVariantObserver(variant: Storefront.ProductVariant) {
        // Only the price follows the selected variant. The compare-at price and its color stay as
        // setupCompareAt set them from the product.
        itemPrice.text = variant.price.asCurrency
    }

    private fun showFavoriteObserver(showFavorite: Boolean) {
        // A false value leaves the favorite container and its listener as they were.
        if (showFavorite) {
            favoriteContainer.visible()

            favoriteButton.setOnLikeListener(object : OnLikeListener {
                override fun liked(likeButton: LikeButton) {
                    viewModel.addVariantToWishList()
                }

                override fun unLiked(likeButton: LikeButton) {
                    viewModel.removeVariantFromWishList()
                }
            })
        }
    }

    private fun loggedInLiveDataObserver(logged: Boolean) {
        // The not-logged-in overlay takes the taps and offers account creation, while the like
        // button itself is disabled.
        if (!logged) {
            notLoggedClick.visible()
            notLoggedClick.setOnClickListener {
                createAccountAlertDialog()
            }
        } else notLoggedClick.gone()
        favoriteButton.isEnabled = logged
    }

    private fun isInWishListObserver(isInWishList: Boolean) {
        favoriteButton.isLiked = isInWishList
    }

    private fun productReviewObserver(productReview: ProductReview) {
        // The rating views appear only once a review summary is emitted.
        ratingBar.visible()
        rattingCount.visible()
        ratingBar.rating = productReview.averageRating
        rattingCount.text = productReview.total.toString()
    }

    private fun soldOutObserver(soldOut: Boolean) {
        if (soldOut) {
            findViewById<AppCompatButton>(R.id.addToBag).setText(co.belvirex.app.R.string.sold_out)
            findViewById<AppCompatButton>(R.id.addToBag).alpha = 0.5f
            // View.setOnClickListener marks a view clickable again, so this only holds if it runs
            // after registerClicks has set the listener.
            findViewById<AppCompatButton>(R.id.addToBag).isClickable = false
        } else {
            findViewById<AppCompatButton>(R.id.addToBag).setText(co.belvirex.app.R.string.add_to_bag)
            findViewById<AppCompatButton>(R.id.addToBag).alpha = 1f
            findViewById<AppCompatButton>(R.id.addToBag).isClickable = true
        }
    }

    private fun setupVariants(product: Storefront.Product) {
        // With one variant or none, the options row is hidden and the spinner gets neither an
        // adapter nor a listener.
        if (product.variantsList.size <= 1) {
            optionsContainer.gone()
        } else {
            variantSpinner.adapter = VariantAdapter(product.variantsList, this)

            variantSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Nothing
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reads the spinner's selected position, which matches the position argument
                    // here, and lets the view model update price, stock and selection.
                    viewModel.variantSelected(variantSpinner.selectedItemPosition)
                }
            }
        }
    }

    private fun setupLabels(product: Storefront.Product) {
        itemName.text = product.title
    }

    private fun setupCompareAt(product: Storefront.Product) {
        // For example, a compare-at price of 50 against a price of 40 shows the struck-through 50
        // and colors the price red. Equal prices hide the compare-at text and use gray.
        val priceColor = if (product.compareAtPrice > product.price) {
            itemPriceCompareAt.visible()
            itemPriceCompareAt.text = product.compareAtPrice.asCurrency
            co.belvirex.app.R.color.price_red
        } else {
            itemPriceCompareAt.gone()
            co.belvirex.app.R.color.price_gray
        }

        itemPrice.setTextColor(ContextCompat.getColor(this, priceColor))
    }

    private fun setupImages(product: Storefront.Product) {
        adapter?.setImages(product.imagesUrls)
        // Refreshes the indicator after the carousel's image list changes.
        circleIndicator.forceUpdateItemCount()
        // With no images, no carousel image will load, so the postponed transition is started here
        // instead.
        if (product.imagesUrls.isEmpty()) supportStartPostponedEnterTransition()
    }

    private fun showProductDescription(description: String) {
        val intent = Intent(this, ProductDescriptionActivity::class.java)
        intent.putExtra("productDescription", description)
        startActivity(intent)
    }

    private fun progressObserver(loading: Boolean) {
        if (loading) {
            progressIndicator.visible()
        } else {
            progressIndicator.gone()
        }
    }

    private fun setupInfo(product: Storefront.Product) {
        // Runs again on every product emission, redrawing images, title, prices, variants and
        // links from that product.
        setupImages(product)
        setupLabels(product)
        setupCompareAt(product)
        setupVariants(product)
        setupLinks(product)
    }

    private fun setupLinks(product: Storefront.Product) {
        shareString = product.shopUrl
        // The size guide and shipping links become visible only when a URL exists. Their listeners
        // are replaced on each call.
        getSizeGuideUrl(product)?.let { showSizeGuide(it) }
        BelvirexConfiguration.settings?.themeOptions?.shippingInfoUrl?.let {
            showShippingInfo(it)
        }
    }

    private fun showSizeGuide(url: String) {
        sizeGuide.visible()
        sizeGuide.setOnClickListener { showWebViewActivity(url, co.belvirex.app.R.string.size_guide) }
    }

    private fun showShippingInfo(url: String) {
        shippingInfo.visible()
        shippingInfo.setOnClickListener { showWebViewActivity(url, co.belvirex.app.R.string.shipping_info) }
    }

    private fun getSizeGuideUrl(product: Storefront.Product): String? {
        // For one specific configured store, the URL comes from the product-based helper; every
        // other store uses the theme's size guide URL. A null result leaves the link hidden.
        return if (BelvirexConfiguration.app?.shopifyStore == "fnova") {
            getFashionNovaSizeGuide(product)
        } else {
            BelvirexConfiguration.settings?.themeOptions?.sizeGuideUrl
        }
    }

    private fun getFashionNovaSizeGuide(product: Storefront.Product): String {
        product.tags?.apply {
            if(contains("Mens")) {
                if("".isNotEmpty()) {

                }
            }
        }
        return ""
    }
}

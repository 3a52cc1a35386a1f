/*
 * Runs the shopping bag screen by connecting a CartViewModel to the views and forwarding user
 * actions back to it. Its LiveData streams fill the cart list, totals, discount and gift-card
 * rows, progress indicator and alerts. Taps, discount and gift-card input, and Google Pay wallet
 * results are passed back to the view model. Checkout either opens a web view on the URL the model
 * emits, or goes through Google Pay: emitted shipping rates open the review screen with request
 * 43, its return triggers submitOrder, and a success value opens the confirmation screen. The
 * bottom actions card slides in once, the first time the window gains focus.
 */
package co.belvirex.app.cart

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.animation.TranslateAnimation

import co.belvirex.app.R as BaseR
import co.belvirex.app.cart.viewHolders.ProductsAdapter
import co.belvirex.app.checkout.ConfirmationActivity
import co.belvirex.app.checkout.ReviewOrderActivity
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.app.CartItem
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.alertDialog
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inputDialog
import co.belvirex.base.utils.extensions.invisible
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.visible
import co.belvirex.base.utils.listeners.ItemsClickListener

import com.bumptech.glide.Glide
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.shopify.buy3.Storefront
import com.shopify.buy3.pay.PayHelper

import io.ckl.webview.WebViewActivity

import kotlinx.android.synthetic.main.activity_cart.*

import java.math.BigDecimal

class CartActivity : BaseActivity(), ItemsClickListener {

    /**
     * Lazy, so the lookup first runs inside onCreate after super.onCreate; the provider hands back
     * the same view model for this activity across configuration changes.
     */
    private val viewModel: CartViewModel by lazy {
        ViewModelProviders.of(this).get(CartViewModel::class.java)
    }

    /**
     * Built in onCreate with this activity as its click listener, so product taps arrive in
     * onProductClicked.
     */
    var adapter: ProductsAdapter? = null

    /**
     * When true, the next product list delivered to onProductsChange runs the recycler's layout
     * animation once and clears this flag.
     */
    private var viewsNeedAnimation: Boolean = false
    /**
     * Makes animateActionsCard act only once per activity instance, although window focus returns
     * many times, for example after dialogs or other screens close.
     */
    private var isOptionsShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter must exist before setupView assigns it to recyclerView.
        adapter = ProductsAdapter(Glide.with(this), this)
        setContentView(R.layout.activity_cart)

        registerObservers()
        setupView()
        setupAnimation()
        registerClickListeners()
    }

    /**
     * The toolbar up arrow simply finishes the screen; true is returned for every item, so the
     * menu event counts as handled in all cases.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    /**
     * Started on focus rather than in onCreate, because actionsCard.height is only meaningful
     * after the first layout pass.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            animateActionsCard()
        }
    }

    /**
     * Request 43 is the review screen opened by shippingRatesObserver, and only its confirm
     * button's result (RESULT_OK) submits the order. Every other result is parsed by PayHelper as a
     * Google Pay response: a masked wallet updates the checkout, a full wallet finishes it, and an
     * error shows an alert.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 43) {
            if (resultCode == RESULT_OK) viewModel.submitOrder()
        } else {
            PayHelper.handleWalletResponse(
                    requestCode,
                    resultCode,
                    data,
                    object : PayHelper.WalletResponseHandler {
                        override fun onWalletError(requestCode: Int, errorCode: Int) {
                            this@CartActivity.alertDialog(BaseR.string.google_pay_error, BaseR.string.failed_to_process_payment)
                        }

                        override fun onMaskedWallet(maskedWallet: MaskedWallet?) {
                            viewModel.updateCheckout(maskedWallet)
                        }

                        override fun onFullWallet(fullWallet: FullWallet?) {
                            viewModel.finishCheckout(fullWallet)
                        }
                    }
            )
        }
    }

    private fun setupAnimation() {
        // Invisible rather than gone, so the card still takes its place in layout and has a real
        // height when animateActionsCard reads it.
        actionsCard.invisible()
    }

    private fun animateActionsCard() {
        if (!isOptionsShown) {
            // Bottom padding equal to the card height keeps the last cart rows scrollable above
            // the card once it appears.
            recyclerView.setPadding(0, 0, 0, actionsCard.height)
            isOptionsShown = true
            // After a 500 ms delay the card slides up. For a card 200 px tall, it starts drawn 200
            // px below its place and reaches offset 0 in 500 ms; fillAfter holds the end position.
            Handler().postDelayed({
                actionsCard.visible()

                val animate = TranslateAnimation(
                        0f,
                        0f,
                        actionsCard.height.toFloat(),
                        0f)
                animate.duration = 500
                animate.fillAfter = true
                actionsCard.startAnimation(animate)
            }, 500)
        }
    }

    private fun setupView() {
        recyclerView.adapter = adapter

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(BaseR.string.my_bag)

        // The brand colour is applied only when color2 is set and asColor yields a value;
        // otherwise the layout colours stay.
        BelvirexConfiguration.color2?.asColor?.let {
            emptyCartTitle.setTextColor(it)
            continueButton.setBackgroundColor(it)
            checkoutButton.setBackgroundColor(it)
        }

        updateToolbarItemsColor(toolbar)

        // With no app configuration, the Google Pay button and separator keep whatever visibility
        // the layout gives them.
        BelvirexConfiguration.app?.let {
            if (it.googlePayEnabled) {
                googlePay.visible()
                buttonsSeparator.visible()
            } else {
                googlePay.gone()
                buttonsSeparator.gone()
            }
        }

        setupDiscountButtons()
    }

    private fun setupDiscountButtons() {
        // The discount row appears only when themeOptions.discounts is non-null. Tapping opens an
        // input dialog, and its entered text goes to viewModel.applyDiscount.
        val options = BelvirexConfiguration.themeOptions
        if (options?.discounts != null) {
            discountCode.setText(BaseR.string.apply_discount)
            discountCode.setOnClickListener {
                val color = options.discountBackground
                var message = options.discountMessage
                // A null or blank configured message falls back to the enter_discount_code string.
                if (message == null || message.isBlank()) {
                    message = getString(BaseR.string.enter_discount_code)
                }

                inputDialog(
                        message!!,
                        getString(BaseR.string.apply),
                        color,
                        R.drawable.background_discounts,
                        getString(BaseR.string.discount),
                        {
                            viewModel.applyDiscount(it)
                        }
                )
            }
            discountCard.visible()
        } else {
            discountCard.gone()
        }

        // The gift card row needs giftCardsEnabled; a null configured message falls back to
        // enter_gift_card.
        if (options != null && options.giftCardsEnabled) {
            giftCardCode?.setText(BaseR.string.apply_gift_card)
            giftCardCode.setOnClickListener {
                val color = options.giftCardBackground
                val message = options.giftCardMessage ?: getString(BaseR.string.enter_gift_card)

                inputDialog(
                        message,
                        getString(BaseR.string.apply),
                        color,
                        R.drawable.background_gift_card,
                        getString(BaseR.string.gift_card),
                        {
                            viewModel.applyGiftCard(it)
                        }
                )
            }
            giftCard.visible()
        } else {
            giftCard.gone()
        }
    }

    private fun registerClickListeners() {
        // All three buttons only delegate or close. The results come back through the observers
        // registered in registerObservers or, for Google Pay, through onActivityResult.
        checkoutButton.setOnClickListener {
            viewModel.checkout()
        }
        continueButton.setOnClickListener {
            finish()
        }
        googlePay.setOnClickListener {
            viewModel.androidPayCheckout(this)
        }
    }

    private fun registerObservers() {
        // Each pair ties a LiveData to the handler that receives its values; the subtotal stream
        // is bound straight to the TextView's setText.
        with(viewModel) {
            setupObserver(productsLiveData to ::onProductsChange)
            setupObserver(subtotalLiveData to subtotal::setText)
            setupObserver(itemsCountLiveData to ::onItemCountChange)
            setupObserver(checkoutURLLiveData to ::showWebViewActivity)
            setupObserver(loadingLiveData to ::progressObserver)
            // These two take null as "reset the row", which setupObserver would skip.
            discountMessageLiveData.observe(this@CartActivity, Observer { discountMessageObserver(it) })
            giftCardMessageLiveData.observe(this@CartActivity, Observer { giftCardMessageObserver(it) })
            setupObserver(totalLiveData to ::totalObserver)
            setupObserver(discountErrorLiveData to ::discountErrorObserver)
            setupObserver(giftCardErrorLiveData to ::giftCardErrorObserver)
            setupObserver(errorLiveData to ::errorObserver)
            setupObserver(googlePaySuccessLiveData to ::googlePaySuccessObserver)
            setupObserver(shippingRatesLiveData to ::shippingRatesObserver)
        }
    }

    private fun errorObserver(error: String) {
        alertDialog(BaseR.string.failed_to_process_payment_title, error)
    }

    private fun discountErrorObserver(message: String) {
        alertDialog(BaseR.string.discount_error_title, message)
    }

    private fun giftCardErrorObserver(message: String) {
        alertDialog(BaseR.string.gift_card_error_title, message)
    }

    /**
     * The array form is put in the extra as Serializable. Request code 43 makes a confirmed
     * return (RESULT_OK) from the review screen call submitOrder in onActivityResult.
     */
    private fun shippingRatesObserver(shippingRates: List<Storefront.ShippingRate>) {
        val intent = Intent(this, ReviewOrderActivity::class.java)
        intent.putExtra("shipping_rates", shippingRates.toTypedArray())
        startActivityForResult(intent, 43)
    }

    /**
     * The email is passed on unchanged, including when it is null.
     */
    private fun googlePaySuccessObserver(email: String?) {
        val intent = Intent(this, ConfirmationActivity::class.java)
        intent.putExtra("email", email)
        startActivity(intent)
    }

    /**
     * A non-null code shows the applied-code text in green. A null code restores the apply prompt
     * and default colour, so clearing the discount in the model resets the row.
     */
    private fun discountMessageObserver(code: String?) {
        discountCode.text = if (code != null) {
            discountCode.setTextColor(ContextCompat.getColor(this, BaseR.color.cart_discount_color_green))
            getString(BaseR.string.applied_discount_code, code)
        } else {
            discountCode.setTextColor(ContextCompat.getColor(this, BaseR.color.cart_discount_color))
            getString(BaseR.string.apply_discount)
        }
    }

    /**
     * Same pattern as discountMessageObserver; the applied amount is formatted with asCurrency.
     */
    private fun giftCardMessageObserver(giftCardValue: BigDecimal?) {
        giftCardCode.text = if (giftCardValue != null) {
            giftCardCode.setTextColor(ContextCompat.getColor(this, BaseR.color.cart_discount_color_green))
            getString(BaseR.string.applied_gift_card, giftCardValue.asCurrency)
        } else {
            giftCardCode.setTextColor(ContextCompat.getColor(this, BaseR.color.cart_discount_color))
            getString(BaseR.string.apply_gift_card)
        }
    }

    private fun progressObserver(isLoading: Boolean) {
        if (isLoading) {
            progressIndicator.visible()
        } else {
            progressIndicator.gone()
        }
    }

    private fun showWebViewActivity(checkoutURL: String) {
        // The title is upper-cased with the default locale.
        val title = getString(BaseR.string.checkout).toUpperCase()
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", checkoutURL)
        intent.putExtra("title", title)
        intent.putExtra("should_animate", true)
        startActivity(intent)
        overridePendingTransition(co.belvirex.app.R.anim.enter, co.belvirex.app.R.anim.exit)
    }

    /**
     * An empty total hides the total view and clears the subtotal's paint flags. A non-empty one
     * shows it and strikes through the subtotal, so the subtotal reads as the price before
     * reductions.
     */
    private fun totalObserver(totalValue: String) {
        if (totalValue.isNullOrEmpty()) {
            total.gone()
            subtotal.paintFlags = 0
        } else {
            total.visible()
            subtotal.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            total.text = totalValue
        }
    }

    private fun onProductsChange(products: List<CartItem>) {
        adapter?.setProducts(products)

        // Checked after the adapter has the new data, so the layout animation plays over the new
        // rows.
        if (viewsNeedAnimation) {
            viewsNeedAnimation = false
            recyclerView.scheduleLayoutAnimation()
        }

        // The empty-cart placeholder is shown only while the list is empty.
        if (products.isEmpty()) {
            placeholder.visible()
        } else {
            placeholder.gone()
        }
    }

    private fun onItemCountChange(count: Int) {
        // count is used twice: once to choose the plural form and once to fill the number into the
        // text, so 1 and 3 get different wordings.
        itemsCount.text = resources.getQuantityString(
                BaseR.plurals.cart_items_count,
                count,
                count)
    }

    /**
     * Opens product details with the product as a Serializable extra, started for a result with
     * request code 42.
     */
    @SuppressLint("RestrictedApi")
    override fun onProductClicked(product: Storefront.Product) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("product", product)
        startActivityForResult(intent, 42)
    }
}

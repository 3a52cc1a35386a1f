/*
 * Exercises the product details screen under Robolectric against the store that Host.loadStore
 * sets up, covering prices, variant choice, sold-out state, images, the cart, linked pages,
 * reviews, the wish-list heart and deep links. Products are fetched by raw id and passed in the
 * intent, or, for a deep link, the screen loads them itself. Tests read the screen's
 * ProductDetailsViewModel and wait on its selected variant and wish-list state, because those
 * arrive asynchronously. Every test runs between Host.setUp and Host.tearDown with real spinner
 * selection turned on, and the cached wish list is cleared afterwards so that one test's list
 * cannot answer in the next.
 */
package co.belvirex.app

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.app.productdetails.ProductDetailsViewModel
import co.belvirex.app.productdetails.description.ProductDescriptionActivity
import co.belvirex.app.productdetails.description.ProductDescriptionViewModel
import co.belvirex.app.productdetails.reviews.ReviewsActivity
import co.belvirex.base.models.WishList
import co.belvirex.base.modules.FullImageActivity
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.dataSources.wishlist.SimplisticDataSource
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSource
import co.belvirex.base.utils.extensions.getAsFullProductId
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.RawIdHelper
import com.like.LikeButton
import com.shopify.buy3.Storefront
import io.ckl.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Product details, and the rules they rest on (single variant, wish-list entry, links, local list). */
@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest {
    @Before fun setUp() {
        // Robolectric's spinner otherwise reports every setSelection, an unchanged one too, and the
        // screen's index observer would then select forever.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        Host.setUp()
    }
    /**
     * WishListDataSource holds a list fetched during a test, so it is cleared along with the
     * spinner property.
     */
    @After fun tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
        WishListDataSource.clearData()
        Host.tearDown()
    }

    /**
     * Turns the raw id into the full product id, rethrows any lookup error, and blocks until the
     * product arrives.
     */
    private fun product(raw: String): Storefront.Product {
        var found: Storefront.Product? = null
        ShopifyProductsDataSource.findProductById(raw.getAsFullProductId(), { found = it }, { throw it })
        Host.waitUntil("product $raw") { found != null }
        return found!!
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
    /**
     * variant_id is a raw variant id to preselect; with the default null nothing is preselected in
     * the tests below, and the first variant shows.
     */
    private fun open(p: Storefront.Product, variantId: String? = null) = open(
        Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java)
            .putExtra("product", p).putExtra("variant_id", variantId)
    )
    /**
     * ViewModelProviders.of keys on the activity, so this returns the same instance the screen
     * observes.
     */
    private fun vm(a: ProductDetailsActivity) = ViewModelProviders.of(a).get(ProductDetailsViewModel::class.java)
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Intent.screen() = component!!.className
    /**
     * Selects by adapter position, then waits until the view model reports the variant with that
     * title, since the selection reaches it asynchronously.
     */
    private fun choose(a: ProductDetailsActivity, index: Int, title: String) {
        a.v<Spinner>(R.id.variantSpinner).setSelection(index)
        Host.waitUntil("variant $title") { vm(a).selectedVariantLiveData.value?.title == title }
    }
    /**
     * Sign-up uses a nanoTime-based address so each run creates a fresh account with an empty wish
     * list, while log-in reuses an existing account.
     */
    private fun logIn(signUp: Boolean) = AccountViewModel().apply {
        if (signUp) signupClicked("Wish Tester", "wish${System.nanoTime()}@belvirex.test", "wish-pass")
        else onLoginClicked("ann@belvirex.test", "ann-pass")
        Host.waitUntil("log-in") { isLoggedLiveData.value == true }
    }

    @Test
    fun productPassedInShowsImagesPricesVariantsAndSoldOut() {
        Host.loadStore()
        val a = open(product("302"))
        assertEquals("Linen Summer Shirt", a.text(R.id.itemName))
        assertEquals("$29.99", a.text(R.id.itemPrice))
        val compareAt = a.v<TextView>(R.id.itemPriceCompareAt)
        // The compare-at price must be both visible and struck through; the flag test masks
        // paintFlags with STRIKE_THRU_TEXT_FLAG.
        assertTrue(compareAt.isShown && compareAt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("$45.00", compareAt.text.toString())
        assertTrue(a.v<View>(R.id.circleIndicator).isShown)
        assertEquals(3, a.v<Spinner>(R.id.variantSpinner).adapter.count)
        // Variant M is sold out, so the button text changes and the button stops taking clicks;
        // choosing L restores it.
        choose(a, 1, "M")
        val bag = a.v<TextView>(R.id.addToBag)
        assertEquals("Sold out", bag.text.toString())
        assertFalse(bag.isClickable)
        choose(a, 2, "L")
        assertEquals("Add to bag", bag.text.toString())
        assertEquals("$29.99", a.text(R.id.itemPrice))

        val images = a.v<RecyclerView>(R.id.recyclerView)
        // One child means the carousel shows this product's single image.
        Host.waitUntil("the carousel") { images.childCount == 1 }
        images.getChildAt(0).performClick()
        val full = Host.nextStarted(a)
        assertEquals(FullImageActivity::class.java.name, full.screen())
        assertEquals("http://localhost:4000/img/linen-1.png", full.getStringExtra("url"))
        // Building the full-image screen from that intent checks that it starts with the url
        // extra.
        Robolectric.buildActivity(FullImageActivity::class.java, full).setup()
    }

    @Test
    fun addToBagAddsTheChosenVariantAndTheCallerOpensTheCart() {
        Host.loadStore()
        val oxford = product("301")
        // A fresh screen is opened for each add, and each one ends with RESULT_OK and finishes
        // itself.
        repeat(2) {
            val a = open(oxford)
            choose(a, 2, "L")
            a.v<View>(R.id.addToBag).performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            assertTrue(a.isFinishing)
        }
        // Two adds of the same variant merge into one cart item with count 2 rather than two
        // items.
        val item = CartHelper.products.single()
        assertEquals("3013", RawIdHelper.rawId(item.variant))
        assertEquals(2, item.count)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Any request code works; receiveResult matches the started intent, and a RESULT_OK back
        // at the main screen makes it open the cart.
        main.startActivityForResult(Intent(main, ProductDetailsActivity::class.java), 42)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(CartActivity::class.java.name, Host.nextStarted(main).screen())
    }

    @Test
    fun singleVariantProductIsAddedWithItsPriceAndNoOptions() {
        Host.loadStore()
        val a = open(product("306"))
        // A product with one variant hides the options and the compare-at price, and adding it
        // takes that variant with no choice made.
        assertFalse(a.v<View>(R.id.optionsContainer).isShown)
        assertFalse(a.v<View>(R.id.itemPriceCompareAt).isShown)
        assertEquals("$19.99", a.text(R.id.itemPrice))
        a.v<View>(R.id.addToBag).performClick()
        assertEquals("3061", RawIdHelper.rawId(CartHelper.products.single().variant))
    }

    @Test
    fun descriptionSizeGuideShippingInfoAndShareOpenTheirPages() {
        Host.loadStore()
        val oxford = product("301")
        val a = open(oxford)
        a.v<View>(R.id.descriptionLayout).performClick()
        val description = Host.nextStarted(a)
        assertEquals(ProductDescriptionActivity::class.java.name, description.screen())
        assertEquals(oxford.descriptionHtml, description.getStringExtra("productDescription"))
        val d = Robolectric.buildActivity(ProductDescriptionActivity::class.java, description).setup().get()
        // The description screen loads the HTML from the extra, wrapped in more markup, hence the
        // contains check.
        val loaded = shadowOf(d.v<WebView>(R.id.descriptionWebView)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains(oxford.descriptionHtml))
        // The page's relative stylesheet link resolves against the base: the app's WebView.css.
        assertEquals("file:///android_asset/", loaded.baseUrl)
        // open throws if the asset is missing, so this proves the stylesheet the base URL points
        // at exists.
        d.assets.open("WebView.css").close()

        // Each page opens in WebViewActivity with a URL built from the page's name.
        for ((id, page) in listOf(R.id.sizeGuide to "size-guide", R.id.shippingInfo to "shipping-info")) {
            assertTrue(a.v<View>(id).isShown)
            a.v<View>(id).performClick()
            val web = Host.nextStarted(a)
            assertEquals(WebViewActivity::class.java.name, web.screen())
            assertEquals("http://localhost:4000/pages/$page", web.getStringExtra("url"))
        }
        shadowOf(a).clickMenuItem(R.id.shareProduct)
        // The share action starts a chooser, whose wrapped intent sits under EXTRA_INTENT and
        // carries the product URL as text.
        val shared = Host.nextStarted(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://localhost:4000/products/classic-oxford-shirt", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun descriptionLinksBecomeHttpsAndOtherDoubleSlashesStay() {
        val html = ProductDescriptionViewModel().apply {
            setup("<img src=\"//cdn.test/a.png\"><a href=\"http://x.test/y\">1//2</a>")
        }.descriptionHtmlLiveData.value!!
        // Protocol-relative and http links both become https, while the slashes in plain text stay
        // unchanged; the HTML is the assertion message so a failure prints it.
        assertTrue(html, html.contains("<img src=\"https://cdn.test/a.png\"><a href=\"https://x.test/y\">1//2</a>"))
    }

    @Test
    fun yotpoReviewsShowAndViewAllListsEveryReview() {
        Host.loadStore()
        val a = open(product("301"))
        // Reviews load after the screen opens, so the test waits for the panel before reading the
        // rating and count.
        Host.waitUntil("the reviews") { a.v<View>(R.id.reviewsPanel).isShown }
        assertEquals(4.5f, a.v<RatingBar>(R.id.ratingBar).rating)
        assertEquals("2", a.text(R.id.rattingCount))
        assertEquals(2, a.v<RecyclerView>(R.id.reviewsRecyclerView).adapter!!.itemCount)
        a.v<View>(R.id.viewAllReviews).performClick()
        val all = Host.nextStarted(a)
        assertEquals(ReviewsActivity::class.java.name, all.screen())
        val reviews = Robolectric.buildActivity(ReviewsActivity::class.java, all).setup().get()
        assertEquals(2, reviews.v<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun previewAppShowsStampedReviewsAndNoUnconfiguredPages() {
        // The preview app lists the stamped integration, so reviews come from it, and it
        // configures neither a size guide nor shipping info.
        Host.loadStore("PREVIEW_APP_OBJECT_ID")
        val a = open(product("306"))
        Host.waitUntil("the reviews") { a.v<View>(R.id.reviewsPanel).isShown }
        assertEquals(4f, a.v<RatingBar>(R.id.ratingBar).rating)
        assertEquals("2", a.text(R.id.rattingCount))
        assertFalse(a.v<View>(R.id.sizeGuide).isShown || a.v<View>(R.id.shippingInfo).isShown)
    }

    @Test
    fun wishListHeartAsksForAnAccountThenAddsAndRemovesTheVariant() {
        Host.loadStore()
        val oxford = product("301")
        val out = open(oxford)
        // While logged out, a separate click target covers the disabled heart.
        Host.waitUntil("the logged-out heart") { out.v<View>(R.id.notLoggedClick).isShown }
        assertFalse(out.v<View>(R.id.favoriteButton).isEnabled)
        out.v<View>(R.id.notLoggedClick).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("Create an account in"))

        // A new account starts with an empty list, which the false isInWishList check below relies
        // on.
        logIn(signUp = true)
        val a = open(oxford)
        val heart = a.v<LikeButton>(R.id.favoriteButton)
        Host.waitUntil("the heart") { heart.isEnabled && vm(a).isInWishList.value == false }
        heart.performClick()
        Host.waitUntil("added") { vm(a).wishListLiveData.value != null }
        var remote: WishList? = null
        SimplisticDataSource.fetchWishlist({ remote = it }, { throw it!! })
        Host.waitUntil("the stored list") { remote != null }
        // The default first variant, S, is the one stored, as raw id 3011.
        assertEquals(listOf("3011"), remote!!.items.map { it.variantId })

        // Read back from the server once, before the screen opens, so no slower first check
        // can answer after the variant changes.
        WishListDataSource.clearData()
        remote = null
        WishListDataSource.fetchWishList({ remote = it }, { throw it!! })
        Host.waitUntil("the list read back") { remote != null }
        val again = open(oxford)
        val liked = again.v<LikeButton>(R.id.favoriteButton)
        Host.waitUntil("shown as in the list") { liked.isLiked }
        // Each variant shows its own state, and the heart acts on the chosen one.
        choose(again, 1, "M")
        // Switching to M shows it unliked, and switching back to S shows it liked again, so the
        // state is tracked per variant.
        Host.waitUntil("M not in the list") { !liked.isLiked }
        choose(again, 0, "S")
        Host.waitUntil("S in the list again") { liked.isLiked }
        liked.performClick()
        // Clicking a liked variant removes it, which leaves the stored list empty.
        Host.waitUntil("removed") { vm(again).wishListLiveData.value?.items?.isEmpty() == true }
    }

    @Test
    fun fromTheWishListTheSavedVariantIsChosenAndTheLocalListKeepsIt() {
        Host.loadStore("PREVIEW_APP_OBJECT_ID")
        // Logs into an existing account under the preview app.
        logIn(signUp = false)
        // FavoriteFragment passes the wish item's raw variant id.
        val a = open(product("308"), variantId = "3082")
        // Raw id 3082 is the second variant, Blue, so the spinner must land on position 1.
        Host.waitUntil("the saved variant") { vm(a).selectedVariantLiveData.value?.title == "Blue" }
        assertEquals(1, a.v<Spinner>(R.id.variantSpinner).selectedItemPosition)
        val heart = a.v<LikeButton>(R.id.favoriteButton)
        Host.waitUntil("the heart") { heart.isEnabled && vm(a).isInWishList.value == false }
        heart.performClick()
        // The added variant must also appear in the wish list kept on the device.
        Host.waitUntil("kept on the device") { PreferencesHelper.getLocalWishlist().items.any { it.variantId == "3082" } }
    }

    @Test
    fun deepLinkLoadsTheProductByHandleOrId() {
        Host.loadStore()
        // The query parameter is product_handle or product_id, built by appending to this prefix.
        val link = "belvirex://product?product_"
        val byHandle = open(Intent(Intent.ACTION_VIEW, Uri.parse(link + "handle=classic-oxford-shirt")))
        Host.waitUntil("the product by handle") { byHandle.text(R.id.itemName) == "Classic Oxford Shirt" }
        // Price and reviews arrive after the name, so the test waits for both together.
        Host.waitUntil("its price and reviews") {
            byHandle.text(R.id.itemPrice) == "$39.99" && byHandle.v<View>(R.id.reviewsPanel).isShown
        }
        // The id form takes the full product id, not the raw one.
        val byId = open(Intent(Intent.ACTION_VIEW, Uri.parse(link + "id=" + "308".getAsFullProductId())))
        Host.waitUntil("the product by id") { byId.text(R.id.itemName) == "Silk Scarf" }
    }
}

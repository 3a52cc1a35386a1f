/*
 * Drives the cart screen, its web and Google Pay checkouts, its discount and gift card dialogs,
 * and the shared CartHelper state through Robolectric, with the app's network calls sent to the
 * local services that Host.setUp sets. Each test calls Host.loadStore first and then fills
 * CartHelper with items built by items(), which fetches products and picks variants by number.
 * Clicks drive the screens. Host.waitUntil and Host.settle run the main looper until the asserted
 * text appears, and Host.nextStarted reads back the started activities. CartHelper and the Wallet
 * fields are static, so tearDown resets them between tests.
 */
package co.belvirex.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.cart.CartViewModel
import co.belvirex.app.checkout.ConfirmationActivity
import co.belvirex.app.checkout.ReviewOrderActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.app.splash.SplashActivity
import co.belvirex.base.models.app.CartItem
import co.belvirex.base.models.user.UserToken
import co.belvirex.base.utils.dataSources.ShopifyHelper
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.extensions.getProducts
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.PreferencesHelper
import com.google.android.gms.identity.intents.model.UserAddress
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.Wallet
import com.shopify.buy3.Storefront
import io.ckl.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.net.URL
import java.util.Base64

/** The cart, web checkout, discount and gift card, Google Pay and cart restore, and the cart rules under them. */
@RunWith(RobolectricTestRunner::class)
class CartCheckoutTest {
    @Before fun setUp() = Host.setUp()
    /**
     * The wallet answers and the recorded request list live on Wallet itself. If they were not
     * cleared here, a later Google Pay test would start with the previous test's wallets and a
     * longer request list. Host.tearDown then empties CartHelper and the loaded configuration.
     */
    @After fun tearDown() {
        Wallet.testMaskedWallet = null
        Wallet.testFullWallet = null
        Wallet.requests.clear()
        Host.tearDown()
    }

    private fun gid(type: String, n: Int) = Base64.getEncoder().encodeToString("gid://shopify/$type/$n".toByteArray())

    /** Cart items of the given raw variant ids (first digits = product id), as product details adds them. */
    private fun items(vararg variants: Int): List<CartItem> {
        // The product id is the variant number divided by ten, so 3051 and 3061 ask for products
        // 305 and 306. distinct() asks only once for a product shared by repeated variants. Each
        // result pairs its product with the variant whose id matches, and first() throws if either
        // is missing. A fetch error is rethrown, and waitUntil fails after its timeout if no
        // answer comes.
        var found: List<Storefront.Product>? = null
        ShopifyProductsDataSource.findProductsById(variants.map { gid("Product", it / 10) }.distinct(), { found = it }, { throw Exception(it.message) })
        Host.waitUntil("products") { found != null }
        return variants.map { v ->
            val p = found!!.first { it.id.toString() == gid("Product", v / 10) }
            CartItem(p, p.variants.edges.map { it.node }.first { it.id.toString() == gid("ProductVariant", v) })
        }
    }

    /**
     * setup() runs create, start and resume, so the cart's model exists and its views are bound
     * before the test clicks anything.
     */
    private fun openCart() = Robolectric.buildActivity(CartActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CartActivity::class.java)).setup().get()

    /**
     * Runs the looper, then forces a measure and layout at 1080 by 1920 so the adapter's rows
     * exist as view holders. Without this, findViewHolderForAdapterPosition can return null and
     * row() fails on its !!. Each wait calls it again, so the list is laid out afresh after every
     * change.
     */
    private fun rows(cart: CartActivity): RecyclerView = cart.findViewById<RecyclerView>(R.id.recyclerView).apply {
        Host.settle(50)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun row(cart: CartActivity, i: Int) = rows(cart).findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Tapping the code row opens an input dialog. The newest dialog is taken to be that one, its
     * input is filled and the positive button is pressed to start the apply. The answer comes
     * later, so callers wait on the row text or on latestMessage.
     */
    private fun enterCode(cart: CartActivity, rowId: Int, code: String) {
        cart.findViewById<View>(rowId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.input)!!.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Returns null when no dialog was shown, when the newest one is not an AlertDialog, or when it
     * has been dismissed, so a closed error no longer counts.
     */
    private fun latestMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun cartListsCountsAndChangesItems() {
        Host.loadStore()
        // The two 3061 items merge into one row with count 2, so three items give two rows. The
        // asserted prices fit a 19.99 beanie and a 120.00 boot: 2 × 19.99 + 120.00 = 159.98. One
        // more boot gives 279.98, and with the beanies gone 2 × 120.00 = 240.00.
        items(3051, 3061, 3061).forEach { CartHelper.addProduct(it) }
        val cart = openCart()
        Host.waitUntil("the rows") { rows(cart).adapter?.itemCount == 2 }
        assertEquals("Wool Beanie", row(cart, 0).findViewById<TextView>(R.id.cartProductTitle).text)
        assertEquals("2", row(cart, 0).findViewById<TextView>(R.id.cartProductCount).text)
        assertEquals("3 items", text(cart, R.id.itemsCount))
        assertEquals("$159.98", text(cart, R.id.subtotal))

        // Row 1 is the boot, since the beanie is listed first even though it was added second. Its
        // plus button raises that item's count.
        row(cart, 1).findViewById<View>(R.id.cartProductPlus).performClick()
        Host.waitUntil("the new totals") { text(cart, R.id.subtotal) == "$279.98" }
        assertEquals("4 items", text(cart, R.id.itemsCount))
        // Each minus lowers the beanie's count by one, and at zero its row leaves the list. The
        // settle between clicks lets each change reach the list before the next click looks up row
        // 0 again.
        repeat(2) { row(cart, 0).findViewById<View>(R.id.cartProductMinus).performClick(); Host.settle(50) }
        Host.waitUntil("the beanie removed") { rows(cart).adapter?.itemCount == 1 }
        assertEquals("2 items", text(cart, R.id.itemsCount))
        assertEquals("$240.00", text(cart, R.id.subtotal))

        // Tapping a row opens product details for that row's product, passed as the serialized
        // "product" extra.
        row(cart, 0).performClick()
        val details = Host.nextStarted(cart)
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("Leather Boot", (details.getSerializableExtra("product") as Storefront.Product).title)

        // Two minuses on the boot empty the cart, which then shows the placeholder. The continue
        // button then finishes the cart screen.
        repeat(2) { row(cart, 0).findViewById<View>(R.id.cartProductMinus).performClick(); Host.settle(50) }
        Host.waitUntil("the placeholder") { cart.findViewById<View>(R.id.placeholder).visibility == View.VISIBLE }
        assertEquals("0 items", text(cart, R.id.itemsCount))
        cart.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(cart.isFinishing)
    }

    @Test
    fun checkoutOpensTheWebCheckoutWithTheCustomersEmailAndThePaidOrderClearsTheCart() {
        Host.loadStore()
        // A signed-in token with a far-off expiry, so the checkout carries this customer's email
        // and the paid order joins their orders.
        PreferencesHelper.setUserToken(UserToken("ann-token", "2099-01-01T00:00:00.000Z"))
        items(3051).forEach { CartHelper.addProduct(it) }
        val cart = openCart()
        cart.findViewById<View>(R.id.checkoutButton).performClick()
        val web = Host.nextStarted(cart)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        val url = web.getStringExtra("url")!!
        assertTrue(url, url.matches(Regex("http://localhost:4000/checkout/\\d+")))
        // Pressing checkout builds CartHelper.checkout from the cart's one boot and opens its web
        // page.
        assertEquals(listOf("Leather Boot" to 1), CartHelper.checkout!!.getProducts().map { it.title to it.quantity })
        // Two seconds of looper time without a payment must leave the cart unchanged: the poll
        // empties it only after the order is paid.
        Host.settle(2000)
        assertEquals("nothing paid yet", 1, CartHelper.products.size)

        // The web checkout's "Pay now": the order joins the customer whose email the checkout has.
        val number = Regex("#(\\d+)").find(URL("$url/complete").readText())!!.groupValues[1].toInt()
        // Reading the complete page pays the order, and its text carries "#" followed by the order
        // number. The poll then sees the paid checkout, empties the cart, forgets the checkout and
        // hides the total.
        Host.waitUntil("the poll to clear the cart") { CartHelper.products.isEmpty() }
        assertNull(CartHelper.checkout)
        assertEquals(View.GONE, cart.findViewById<View>(R.id.total).visibility)
        var orders: List<Storefront.Order>? = null
        // Fetches the customer's orders with the same token. The order just paid must be among
        // them.
        ShopifyHelper.fetchMyOrders("ann-token", { orders = it }, { throw Exception(it.message) })
        Host.waitUntil("Ann's orders") { orders != null }
        assertTrue(orders!!.any { it.orderNumber == number })

        // A poll that cannot reach the store reports it to the cart.
        items(3051).forEach { CartHelper.addProduct(it) }
        // A second checkout with a new boot starts a new poll.
        cart.findViewById<View>(R.id.checkoutButton).performClick()
        Host.nextStarted(cart)
        // The Storefront endpoint is changed after that poll has started. The poll's later
        // requests fail, and it logs the failure under the "Checkout" tag.
        System.setProperty("buy3.endpoint", "http://127.0.0.1:9/api/graphql")
        Host.waitUntil("the poll's error") { ShadowLog.getLogsForTag("Checkout").isNotEmpty() }
    }

    @Test
    fun discountAndGiftCardAreAppliedRejectedAndReappliedWhenTheCartOpensAgain() {
        Host.loadStore()
        items(3051).forEach { CartHelper.addProduct(it) }
        var cart = openCart()
        // The asserted totals fit a 120.00 boot with ten percent tax. The ten-percent code gives
        // 108.00 + 10.80 = 118.80. The gift card alone, once the code is rejected, gives 120.00 +
        // 12.00 − 25.00 = 107.00. Both together give 118.80 − 25.00 = 93.80.
        enterCode(cart, R.id.discountCode, "welcome10")
        Host.waitUntil("the discount") { text(cart, R.id.discountCode) == "Discount code welcome10 applied" }
        Host.waitUntil("the total") { text(cart, R.id.total) == "$118.80" }
        // A rejected code shows the server's message and resets the row. The earlier discount no
        // longer counts either, as the gift-card-only total of 107.00 shows.
        enterCode(cart, R.id.discountCode, "BOGUS")
        Host.waitUntil("the error") { latestMessage() == "Unable to find a valid discount matching the code entered" }
        Host.waitUntil("the row reset") { text(cart, R.id.discountCode) == "Apply a discount code" }

        enterCode(cart, R.id.giftCardCode, "GIFT-CARD-25")
        Host.waitUntil("the gift card") { text(cart, R.id.giftCardCode) == "Gift card applied: $25.00" }
        Host.waitUntil("the total") { text(cart, R.id.total) == "$107.00" }
        enterCode(cart, R.id.giftCardCode, "NOPE")
        Host.waitUntil("the error") { latestMessage() == "Gift card code is invalid" }
        Host.waitUntil("the row reset") { text(cart, R.id.giftCardCode) == "Apply a gift card" }

        // The applied message echoes the code as typed: "welcome10" above, "WELCOME10" here.
        enterCode(cart, R.id.discountCode, "WELCOME10")
        Host.waitUntil("the discount") { text(cart, R.id.discountCode) == "Discount code WELCOME10 applied" }
        enterCode(cart, R.id.giftCardCode, "GIFT-CARD-25")
        Host.waitUntil("both") { text(cart, R.id.total) == "$93.80" }
        // ShadowDialog.reset forgets the old dialogs, so latestMessage on the reopened cart sees
        // only dialogs that cart shows.
        cart.finish()
        ShadowDialog.reset()

        // The reopened cart finds the kept checkout and the stored codes, and shows the same rows
        // and total without any error dialog.
        cart = openCart()
        Host.settle(1500)
        assertEquals("Discount code WELCOME10 applied", text(cart, R.id.discountCode))
        assertEquals("Gift card applied: $25.00", text(cart, R.id.giftCardCode))
        assertEquals("$93.80", text(cart, R.id.total))
        assertNull(latestMessage())

        // After a restart the checkout is gone: the stored codes go onto a new one.
        val old = CartHelper.checkout!!.id.toString()
        cart.finish()
        CartHelper.checkout = null
        cart = openCart()
        // Both the total and exactly one applied gift card must hold, so reapplying the stored
        // card does not add it twice.
        Host.waitUntil("both reapplied") { text(cart, R.id.total) == "$93.80" && CartHelper.checkout?.appliedGiftCards?.size == 1 }
        assertNotEquals(old, CartHelper.checkout!!.id.toString())
        assertEquals("Discount code WELCOME10 applied", text(cart, R.id.discountCode))
        assertNull(latestMessage())
    }

    @Test
    fun googlePayAsksTheWalletThenShipsReviewsPaysAndConfirms() {
        Host.loadStore()
        items(3051).forEach { CartHelper.addProduct(it) }
        val cart = openCart()
        cart.findViewById<View>(R.id.googlePay).performClick()
        // Without a masked wallet the wallet call fails. The cart shows the payment-failure
        // string, and Wallet.requests records one request.
        Host.waitUntil("the wallet error") { latestMessage() == cart.getString(R.string.failed_to_process_payment) }
        assertEquals(listOf(500), Wallet.requests)

        val address = UserAddress("Ann Buyer", "1 Main St", "", "Springfield", "IL", "US", "62701")
        // nanoTime keeps the email and the payment token distinct from one run to the next.
        val email = "gpay-${System.nanoTime()}@belvirex.test"
        Wallet.testMaskedWallet = MaskedWallet(address)
        Wallet.testFullWallet = FullWallet(address, email, "tok-${System.nanoTime()}")
        // With both wallets set, this tap returns the masked wallet. The app sets the address,
        // starts the review screen with the shipping rates as an array extra, and puts the first
        // rate, Standard, on the checkout.
        cart.findViewById<View>(R.id.googlePay).performClick()
        val review = Host.nextStarted(cart)
        assertEquals(ReviewOrderActivity::class.java.name, review.component!!.className)
        val rates = (review.getSerializableExtra("shipping_rates") as Array<*>).map { (it as Storefront.ShippingRate).title }
        assertEquals(listOf("Standard", "Express"), rates)
        assertEquals("Standard", CartHelper.checkout!!.shippingLine.title)

        // Back from the review screen submits nothing.
        shadowOf(cart).receiveResult(review, Activity.RESULT_CANCELED, null)
        // The list holds two requests because of the two taps. The cancelled result adds none and
        // starts nothing.
        Host.settle(500)
        assertEquals(listOf(500, 500), Wallet.requests)
        assertNull(shadowOf(cart).nextStartedActivity)

        // The review screen is built from the same intent. Its confirm button sets the result code
        // that is then handed back to the cart.
        val reviewScreen = Robolectric.buildActivity(ReviewOrderActivity::class.java, review).setup().get()
        assertEquals("Review order", reviewScreen.findViewById<Toolbar>(R.id.toolbar).title)
        reviewScreen.findViewById<View>(R.id.reviewOrderConfirm).performClick()
        // An OK result makes the cart request the full wallet, pay, and start the confirmation
        // with the wallet's email. The request list gains its third entry and the cart is emptied.
        shadowOf(cart).receiveResult(review, shadowOf(reviewScreen).resultCode, null)
        val confirmation = Host.nextStarted(cart)
        assertEquals(ConfirmationActivity::class.java.name, confirmation.component!!.className)
        assertEquals(email, confirmation.getStringExtra("email"))
        val confirmed = Robolectric.buildActivity(ConfirmationActivity::class.java, confirmation).setup().get()
        assertEquals("Order confirmed", confirmed.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf(500, 500, 501), Wallet.requests)
        assertTrue(CartHelper.products.isEmpty())
    }

    @Test
    fun aDeclinedGooglePayPaymentShowsTheServersMessageAndKeepsTheCart() {
        Host.loadStore()
        items(3061).forEach { CartHelper.addProduct(it) }
        val cart = openCart()
        val address = UserAddress("Ann Buyer", "1 Main St", "", "Springfield", "IL", "US", "62701")
        Wallet.testMaskedWallet = MaskedWallet(address)
        // The "declined" payment token makes the payment fail, so the cart shows the server's
        // message in a dialog and keeps its one item.
        Wallet.testFullWallet = FullWallet(address, "ann@belvirex.test", "declined")
        cart.findViewById<View>(R.id.googlePay).performClick()
        // The review intent's result is passed back directly as OK, without building the review
        // screen.
        shadowOf(cart).receiveResult(Host.nextStarted(cart), Activity.RESULT_OK, null)
        Host.waitUntil("the payment error") { latestMessage() == "The payment was declined." }
        assertEquals(1, CartHelper.products.size)
    }

    @Test
    fun theSavedCartIsRestoredWhenTheAppStartsAgain() {
        Host.loadStore()
        // Two different variants. Adding the first one again raises its count to 2 rather than
        // adding a row.
        CartHelper.products = items(3012, 3082)
        CartHelper.addProduct(CartHelper.products[0])
        CartViewModel() // the cart screen's model saves the cart
        // The saved items keep only the variant id and the count, in cart order. The restore
        // rebuilds product and variant from these ids.
        val saved = PreferencesHelper.getCartItems()!!
        assertEquals(listOf(gid("ProductVariant", 3012) to 2, gid("ProductVariant", 3082) to 1), saved.map { it.variantId to it.count })
        // The restart: the in-memory cart is gone (the old screen's model saves that too), the preferences stay.
        CartHelper.products = emptyList()
        PreferencesHelper.setCartItems(saved)

        // The splash starts MainActivity, and building it from that intent refills the cart from
        // the preferences, with titles, counts and variants in saved order.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Robolectric.buildActivity(MainActivity::class.java, Host.nextStarted(splash)).setup()
        Host.waitUntil("the restored cart") { CartHelper.products.size == 2 }
        assertEquals(listOf("Classic Oxford Shirt" to 2, "Silk Scarf" to 1), CartHelper.products.map { it.product.title to it.count })
        assertEquals(listOf("M", "Blue"), CartHelper.products.map { it.variant.title })
    }

    @Test
    fun cartHelperMergesCountsAndReusesTheCheckoutUntilTheCartChanges() {
        Host.loadStore()
        // Two CartItems of variant 3012 and one of 3013. The duplicates merge into a count of 2,
        // and the other variant keeps its own row.
        val (m, m2, l) = items(3012, 3012, 3013)
        listOf(m, m2, l).forEach { CartHelper.addProduct(it) }
        assertEquals(listOf(2, 1), CartHelper.products.map { it.count })
        // Asks for a checkout and waits for the callback. An error is rethrown.
        fun checkout(): Storefront.Checkout {
            var made: Storefront.Checkout? = null
            CartHelper.checkout(null, { made = it }, { throw it })
            Host.waitUntil("a checkout") { made != null }
            return made!!
        }
        val first = checkout()
        var reused: Storefront.Checkout? = null
        // With the cart unchanged, the call returns null and hands back the same object. No wait
        // runs before assertSame, so the callback fires before the call returns.
        assertNull(CartHelper.checkout(null, { reused = it }, { throw it }))
        assertSame(first, reused)

        // Dropping the only 3013 removes its row and forgets the checkout, so the next call has to
        // build a new one.
        CartHelper.decreaseItemCount(CartHelper.products[1])
        assertNull(CartHelper.checkout)
        assertEquals(1, CartHelper.products.size)
        // Raising 3012 to three makes the new checkout differ in id and hold a single line of
        // quantity 3.
        CartHelper.addItemCount(CartHelper.products[0])
        val second = checkout()
        assertNotEquals(first.id.toString(), second.id.toString())
        assertEquals(listOf(3), second.getProducts().map { it.quantity })
    }

    @Test
    fun giftCardTwiceIsRejectedAndEmptyingTheCartForgetsDiscountAndGiftCard() {
        Host.loadStore()
        // One beanie, with the model built without a screen, so its LiveData is read directly.
        CartHelper.products = items(3061)
        val model = CartViewModel()
        var error: String? = null
        // observeForever keeps the error LiveData active without a lifecycle owner, so its posts
        // reach the local variable.
        model.giftCardErrorLiveData.observeForever { error = it }
        model.applyDiscount("WELCOME10")
        Host.waitUntil("the discount") { PreferencesHelper.getDiscountCode() == "WELCOME10" }
        model.applyGiftCard("GIFT-CARD-25")
        // The card covers the whole payment due, so the stored value is that amount and the total
        // shown drops to zero.
        Host.waitUntil("the gift card") { PreferencesHelper.getGiftCard()?.value != null }
        // min(25, 17.99 + 1.80 tax)
        assertEquals("19.79", PreferencesHelper.getGiftCard()!!.value!!.toPlainString())
        assertEquals("$0.00", model.totalLiveData.value)

        // The same card again is rejected: the error is posted and the stored gift card loses its
        // code.
        model.applyGiftCard("GIFT-CARD-25")
        Host.waitUntil("the error") { error == "Gift card has already been applied" }
        assertNull(PreferencesHelper.getGiftCard()!!.code)
        // The rejection drops the checkout; the stored discount goes onto a new one.
        Host.waitUntil("the discount reapplied") { CartHelper.checkout?.paymentDue?.toPlainString() == "19.79" }

        // The only item has a count of 1, so one decrease empties the cart. That clears the stored
        // discount code to an empty string and resets both row messages to null.
        CartHelper.decreaseItemCount(CartHelper.products[0])
        Host.settle(500)
        assertEquals("", PreferencesHelper.getDiscountCode())
        assertNull(model.discountMessageLiveData.value)
        assertNull(model.giftCardMessageLiveData.value)
    }
}

/*
 * Robolectric tests that drive the main activity's side menu through sign-up, login and their
 * validation, the account screen, orders, the wish list and expired tokens. Each test starts
 * MainActivity after Host.setUp, and tearDown clears the cached wish list before Host.tearDown.
 * Requests finish asynchronously, so the helpers tap views directly and then poll Host.waitUntil
 * for the next fragment, text or dialog. open and child hand a screen back only once its view
 * exists. Some tests make fresh customers with random emails; others read the seeded data behind
 * the ann token.
 */
package co.belvirex.app

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import co.belvirex.app.account.modules.AccountFragment
import co.belvirex.app.account.modules.login.InnerLoginFragment
import co.belvirex.app.account.modules.login.InnerSignupFragment
import co.belvirex.app.account.modules.login.LoginFragment
import co.belvirex.app.account.modules.myAccount.MyAccountFragment
import co.belvirex.app.favorite.FavoriteFragment
import co.belvirex.app.favorite.FavoriteViewModel
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.main.main.MainViewModel
import co.belvirex.app.order.MyOrdersFragment
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.WishItem
import co.belvirex.base.models.WishList
import co.belvirex.base.models.app.CartItemRep
import co.belvirex.base.models.user.UserToken
import co.belvirex.base.models.user.isExpired
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSource
import co.belvirex.base.utils.extensions.getAsBase64
import co.belvirex.base.utils.extensions.getAsString
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.RawIdHelper
import com.shopify.buy3.Storefront
import io.ckl.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

/** Account, orders and wish list, from the store app's side menu. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Its expiry lies far ahead, so isExpired reports false for it, as the last check in the
     * expiry test asserts.
     */
    private val ann = UserToken("ann-token", "2099-01-01T00:00:00.000Z")

    @Before fun setUp() = Host.setUp()
    @After fun tearDown() {
        // Clearing here keeps one test's cached wish list out of the next.
        WishListDataSource.clearData()
        Host.tearDown()
    }

    /**
     * Loads the store for the given App object id unless load is false, then runs MainActivity
     * through setup() so it is resumed and ready for taps.
     */
    private fun openMain(objectId: String = "YOUR_APPLICATION_OBJECT_ID", load: Boolean = true): MainActivity {
        if (load) Host.loadStore(objectId)
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
    }

    /** Taps the side-menu entry and waits for a new screen of type [T] in the container. */
    private inline fun <reified T : Fragment> MainActivity.open(title: String): T {
        // The previous fragment is kept so the wait below only accepts a newly shown one, even one
        // of the same type.
        val before = shown()
        // The entries come from MainViewModel's LiveData; !! fails the test if none have loaded.
        val entries = ViewModelProviders.of(this).get(MainViewModel::class.java).menuEntriesLiveData.value!!
        onEntryClicked(entries.first { it.settingsMenu.title == title })
        Host.waitUntil("${T::class.simpleName}") { shown() !== before && shown() is T && shown()?.view != null }
        return shown() as T
    }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    private inline fun <reified T : Fragment> Fragment.child(): T {
        var f: Fragment? = null
        Host.waitUntil("${T::class.simpleName}") {
            // Read again on every poll because the child is swapped asynchronously after a
            // request.
            f = childFragmentManager.findFragmentById(R.id.containerView)
            f is T && f!!.view != null
        }
        return f as T
    }

    /**
     * view!! fails the test when the fragment has no view yet.
     */
    private fun Fragment.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> view!!.findViewById<EditText>(id).setText(text) }
    private fun Fragment.tap(id: Int) = view!!.findViewById<View>(id).performClick()
    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()
    /**
     * True while the window ignores touches, which these tests expect during a sign-up or login
     * request.
     */
    private fun MainActivity.blocked() = window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0
    /**
     * The latest alert as "title: message", or null if none has been shown; it stays the latest
     * until another appears.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).run { "$title: $message" } }
    private fun gid(type: String, n: Int) = "gid://shopify/$type/$n".getAsBase64()
    /**
     * A random address so no run hits an email taken by an earlier one.
     */
    private fun email() = "j14-${UUID.randomUUID()}@belvirex.test"

    private fun customer(token: String): Storefront.Customer? {
        var result: Storefront.Customer? = null
        var done = false
        // done, not result, ends the wait, so a null customer still returns; a failure is thrown
        // from the callback.
        UserDataSource.fetchCustomer(token, { result = it; done = true }, { throw it })
        Host.waitUntil("the customer") { done }
        return result
    }

    @Test
    fun signUpCreatesTheCustomerAndLogsInThenTheSwapLinkLeadsToLogin() {
        val main = openMain()
        val account = main.open<AccountFragment>("My Account")
        val signup = account.child<LoginFragment>().child<InnerSignupFragment>()
        val email = email()
        // The three-word full name should split at the last space, as the first and last names
        // asserted below show.
        signup.fill(R.id.fullNameEditText to "Ada Mae Lovelace", R.id.emailAddressEditText to email, R.id.passwordEditText to "secret1")
        signup.tap(R.id.signupButton)
        // The request is still pending right after the tap, so the window must be blocked.
        assertTrue(main.blocked())
        val mine = account.child<MyAccountFragment>()
        Host.waitUntil("the account") { mine.text(R.id.name) == "Ada Mae Lovelace" }
        assertFalse(main.blocked())
        // A new customer has no address, so the placeholder shows.
        assertEquals(listOf(email, "No address saved"), listOf(mine.text(R.id.email), mine.text(R.id.address)))
        // Checks on the server, through the saved token, what the screen shows.
        val created = customer(PreferencesHelper.getUserToken()!!.token)!!
        assertEquals(listOf("Ada Mae", "Lovelace"), listOf(created.firstName, created.lastName))

        // The logout button belongs to the activity, not to the account fragment.
        main.findViewById<View>(R.id.logoutButton).performClick()
        val login = account.child<LoginFragment>()
        // The swap link turns the sign-up screen into the login form.
        login.tap(R.id.fragmentSwapActionTextView)
        val form = login.child<InnerLoginFragment>()
        form.fill(R.id.emailAddressEditText to email, R.id.passwordEditText to "secret1")
        form.tap(R.id.loginButton)
        val again = account.child<MyAccountFragment>()
        Host.waitUntil("the account") { again.text(R.id.name) == "Ada Mae Lovelace" }
        assertFalse(PreferencesHelper.getUserToken().isExpired())
    }

    @Test
    fun invalidFieldsStopBeforeAnyRequestAndServerErrorsShowTheirMessage() {
        val main = openMain()
        val login = main.open<AccountFragment>("My Account").child<LoginFragment>()
        val signup = login.child<InnerSignupFragment>()
        val ok = "ada@belvirex.test"
        // Each case breaks one field while the others stay valid; a name of a single space counts
        // as empty, and an email without a top-level domain counts as invalid.
        listOf(
            listOf("Ada", "", "secret1") to R.string.validation_email_empty,
            listOf("Ada", "ada@belvirex", "secret1") to R.string.validation_email_invalid,
            listOf("Ada", ok, "") to R.string.validation_password_empty,
            listOf(" ", ok, "secret1") to R.string.validation_name_empty
        ).forEach { (fields, message) ->
            signup.fill(R.id.fullNameEditText to fields[0], R.id.emailAddressEditText to fields[1], R.id.passwordEditText to fields[2])
            signup.tap(R.id.signupButton)
            // Local validation fails before any request, so the window never blocks and the dialog
            // is there at once.
            assertFalse(main.blocked())
            assertEquals("Sign-up failed: ${main.getString(message)}", dialog())
        }
        // This email already belongs to the seeded customer, so the server answers with its own
        // message.
        signup.fill(R.id.fullNameEditText to "Ann Again", R.id.emailAddressEditText to "ann@belvirex.test", R.id.passwordEditText to "secret1")
        signup.tap(R.id.signupButton)
        assertTrue(main.blocked())
        Host.waitUntil("the sign-up error") { dialog() == "Sign-up failed: Email has already been taken" }
        assertFalse(main.blocked())

        login.tap(R.id.fragmentSwapActionTextView)
        val form = login.child<InnerLoginFragment>()
        // The login form rejects the same malformed email before sending anything.
        form.fill(R.id.emailAddressEditText to "ann@belvirex", R.id.passwordEditText to "ann-pass")
        form.tap(R.id.loginButton)
        assertEquals("Login failed: ${main.getString(R.string.validation_email_invalid)}", dialog())
        form.fill(R.id.emailAddressEditText to "ann@belvirex.test", R.id.passwordEditText to "wrong-pass")
        form.tap(R.id.loginButton)
        assertTrue(main.blocked())
        Host.waitUntil("the login error") { dialog() == "Login failed: Unidentified customer" }
        assertFalse(main.blocked())
        // A failed login saves no token.
        assertNull(PreferencesHelper.getUserToken())
    }

    @Test
    fun myAccountShowsTheCustomerOpensOrdersAndLogsOut() {
        // Token and cart are saved before the activity starts, so it loads both at startup.
        PreferencesHelper.setUserToken(ann)
        PreferencesHelper.setCartItems(listOf(CartItemRep(gid("Product", 301), gid("ProductVariant", 3011), 2)))
        val main = openMain()
        // Waiting for the cart to load gives logout something to clear later.
        Host.waitUntil("the saved cart") { CartHelper.products.size == 1 }
        val mine = main.open<AccountFragment>("My Account").child<MyAccountFragment>()
        Host.waitUntil("the account") { mine.text(R.id.name) == "Ann Buyer" }
        assertEquals("ann@belvirex.test", mine.text(R.id.email))
        // The address is the customer's first one, with its non-blank parts joined by ", ".
        assertEquals("9 Side Rd, Portland, Oregon, 97201, United States", mine.text(R.id.address))
        mine.tap(R.id.ordersButton)
        // The orders button replaces the screen in the main container.
        Host.waitUntil("the orders screen") { main.shown() is MyOrdersFragment }

        val account = main.open<AccountFragment>("My Account")
        account.child<MyAccountFragment>()
        val logout = main.findViewById<View>(R.id.logoutButton)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        account.child<LoginFragment>()
        assertNull(PreferencesHelper.getUserToken())
        // Logout empties both the in-memory cart and its saved copy.
        assertTrue(CartHelper.products.isEmpty())
        assertTrue(PreferencesHelper.getCartItems().isNullOrEmpty())
        assertEquals(View.GONE, logout.visibility)
    }

    @Test
    fun myOrdersListsTheOrdersAndOpensTheStatusPage() {
        PreferencesHelper.setUserToken(ann)
        val main = openMain()
        val list = main.open<MyOrdersFragment>("My Orders").view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Ann's two seeded orders come first; checkouts of other tests may add more.
        Host.waitUntil("the orders") { list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Order #1001", "Order #1002"), rows.map { it.findViewById<TextView>(R.id.orderNumber).text.toString() })
        // The second order's total, shown with a dollar sign and two decimals.
        assertEquals("$91.89", rows[1].findViewById<TextView>(R.id.orderTotal).text.toString())
        rows[1].performClick()
        // nextStarted gives the next intent the activity started.
        val page = Host.nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://localhost:4000/orders/602/status", page.getStringExtra("url"))
    }

    @Test
    fun wishListShowsTheSavedItemsOpensOneWithItsVariantAndSharesTheCustomerId() {
        // Only the store is loaded here; the activity starts later, after the customer and list
        // are set up.
        Host.loadStore()
        val email = email()
        var customer: Storefront.Customer? = null
        UserDataSource.createCustomer("Wish", "Lister", email, "secret1", { customer = it }, { throw AssertionError(it) })
        Host.waitUntil("the new customer") { customer != null }
        // The expiry is saved as an ISO string, which isExpired parses back.
        UserDataSource.authenticateUser(email, "secret1", { token, expiry -> PreferencesHelper.setUserToken(UserToken(token, expiry.getAsString())) }, { throw AssertionError(it) })
        Host.waitUntil("the login") { PreferencesHelper.getUserToken() != null }
        // The raw numeric customer id is the key the wish-list service is asked with.
        val id = RawIdHelper.rawId(customer!!)
        var products = emptyList<Storefront.Product>()
        ShopifyProductsDataSource.findProductsById(listOf(gid("Product", 301), gid("Product", 308)), { products = it }, { throw it })
        Host.waitUntil("the products") { products.size == 2 }
        var added = 0
        // The second variant of each: Oxford M, scarf Blue.
        products.forEach { WishListDataSource.addItemToWishList(id, it.variants.edges[1].node, it) { added++ } }
        // Each add calls back once, so 2 means both have returned.
        Host.waitUntil("the wish list") { added == 2 }
        // Dropping the cache makes the screen fetch the list from the service.
        WishListDataSource.clearData()

        // load is false because the store is already loaded.
        val main = openMain(load = false)
        val list = main.open<FavoriteFragment>("Wish List").view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows: the header at 0 and the two items.
        Host.waitUntil("the wish list") { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        assertTrue(PreferencesHelper.getLocalWishlist().items.isEmpty())
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // The header takes two spans and each item takes one.
        assertEquals(listOf(2, 1, 1), (0..2).map { spans.getSpanSize(it) })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = Host.nextStarted(main)
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        val product = details.getSerializableExtra("product") as Storefront.Product
        // The tapped item opens with its wish-listed second variant, not the product's first.
        assertEquals(RawIdHelper.rawId(product.variants.edges[1].node), details.getStringExtra("variant_id"))

        // Tapping the header shares the list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The started intent is a chooser, carrying the share intent in EXTRA_INTENT.
        val share = Host.nextStarted(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Have a look at my wish list: $id", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aMissingOrExpiredTokenIsLoggedOutAndTheScreensAskForTheLogin() {
        // null, a past date and the unparseable "soon" all count as expired; only the far-future
        // expiry does not.
        assertEquals(listOf(true, true, true, false),
            listOf(null, UserToken("t", "2020-01-01T00:00:00.000Z"), UserToken("t", "soon"), ann).map { it.isExpired() })
        PreferencesHelper.setUserToken(UserToken("expired-token", "2020-01-01T00:00:00.000Z"))
        val main = openMain()
        var account: Fragment? = null
        for (title in listOf("My Orders", "Wish List")) {
            // Kept so the second entry must show a new AccountFragment, not the one from the
            // first.
            val before = account
            // Any screen type is accepted here; the wait below then requires an AccountFragment.
            main.open<Fragment>(title)
            Host.waitUntil("the login for $title") { main.shown().let { it is AccountFragment && it !== before } }
            account = main.shown()
            account!!.child<LoginFragment>()
        }
    }

    @Test
    fun theWishListComesFromTheConfiguredSource() {
        // The preview App's list is the local one.
        PreferencesHelper.setUserToken(ann)
        PreferencesHelper.setLocalWishlist(WishList(listOf(WishItem("wool-beanie", "306", "3061"))))
        val local = openMain("PREVIEW_APP_OBJECT_ID").open<FavoriteFragment>("Wish List").view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows: the header and the one local item.
        Host.waitUntil("the local list") { local.adapter?.itemCount == 2 }

        // The store App asks Simplistic by customer id; a token the Storefront no longer knows gives none.
        PreferencesHelper.setUserToken(UserToken("expired-token", "2099-01-01T00:00:00.000Z"))
        WishListDataSource.clearData()
        val favorite = openMain().open<FavoriteFragment>("Wish List")
        val progress = ViewModelProviders.of(favorite).get(FavoriteViewModel::class.java).progressLiveData
        // progress false means the load finished, with or without items.
        Host.waitUntil("the spinner to end") { progress.value == false }
        assertEquals(View.GONE, favorite.view!!.findViewById<View>(R.id.progressIndicator).visibility)
        // A missing adapter counts as no items.
        assertEquals(0, favorite.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)
    }
}

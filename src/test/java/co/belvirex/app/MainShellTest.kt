/*
 * Exercises the main screen shell under Robolectric: the side menu and what each entry opens, the
 * toolbar and cart badge as the App configuration sets them, the home blocks and their taps, the
 * in-app web page, and the string parsers behind menus, blocks and icons. Tests that need the
 * store go through start(), which loads the chosen Parse application and its home blocks before
 * building MainActivity. Lists are read through RecyclerView.row, which advances the looper until
 * a row is laid out. Screens opened by taps are read back as intents with Host.nextStarted.
 */
package co.belvirex.app

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.*
import co.belvirex.app.account.modules.*
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.collection.CollectionActivity
import co.belvirex.app.collectionlist.CollectionListFragment
import co.belvirex.app.favorite.FavoriteFragment
import co.belvirex.app.main.dashboard.DashboardFragment
import co.belvirex.app.main.main.*
import co.belvirex.app.main.search.SearchActivity
import co.belvirex.app.main.utils.*
import co.belvirex.app.main.utils.MenuDestination.*
import co.belvirex.app.main.utils.extensions.*
import co.belvirex.app.order.MyOrdersFragment
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.app.*
import co.belvirex.base.models.settings.*
import co.belvirex.base.models.user.UserToken
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.helpers.*
import com.kustomer.kustomersdk.Kustomer
import com.shopify.buy3.Storefront
import io.ckl.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

/** The side menu, toolbar and cart button, home blocks, web page, and their rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MainShellTest {
    /**
     * Host.setUp sends the app's network clients to the local services. tearDown resets Parse,
     * CartHelper and the loaded configuration so each test starts without them.
     */
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    /**
     * The object id selects which App configuration Parse loads. The last test passes a second id
     * that has a different menu and toolbar.
     */
    private fun start(app: String = "YOUR_APPLICATION_OBJECT_ID"): MainActivity {
        Host.loadStore(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    // Advances frames until row i is laid out.
    private fun RecyclerView.row(i: Int): View {
        // idleFor moves the looper clock forward 20 ms on each check so frame and layout callbacks
        // run. waitUntil also idles the looper and fails after its default 30 s if row i never
        // appears.
        Host.waitUntil("row $i") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            findViewHolderForAdapterPosition(i) != null
        }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The fragment in the container, which menu taps replace.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    private fun MainActivity.toolbarTitle() = findViewById<Toolbar>(R.id.toolbar).title?.toString()

    private fun Intent.className() = component!!.className

    @Test
    fun sideMenuListsTheEntriesAndEachDestinationDoesItsPart() {
        // A signed-in token, so My Account shows the logout button.
        PreferencesHelper.setUserToken(UserToken("ann-token", "2099-01-01T00:00:00Z"))
        val main = start()
        val menu = main.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // Eight rows, checked against their titles and against the drawable each icon was made
        // from, both in menu order.
        val rows = (0 until 8).map { menu.row(it) }
        assertEquals(listOf("Home", "Browse", "Cart", "My Orders", "My Account", "Wish List", "Support", "About Us"),
            rows.map { it.findViewById<TextView>(R.id.menuEntryTitle).text.toString() })
        assertEquals(listOf(R.drawable.ic_menu_fnfeatured, R.drawable.menu_icon_browse, R.drawable.menu_icon_cart,
            R.drawable.menu_icon_orders, R.drawable.menu_icon_account, R.drawable.menu_icon_heart,
            R.drawable.menu_icon_support, R.drawable.menu_icon_about),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.menuEntryIcon).drawable).createdFromResId })

        // Taps a row and waits for a fragment of that kind, then taps the row again. The same
        // fragment instance must stay, so choosing the shown entry again does not rebuild it. The
        // toolbar must show the given title, which is "" for Home.
        fun tap(i: Int, kind: Class<*>, title: String?) {
            rows[i].performClick()
            Host.waitUntil("${kind.simpleName}") { kind.isInstance(main.shown()) }
            val shown = main.shown()
            rows[i].performClick()
            Host.settle(200)
            assertSame(shown, main.shown())
            assertEquals(title, main.toolbarTitle())
        }
        tap(1, CollectionListFragment::class.java, "BROWSE")
        tap(3, MyOrdersFragment::class.java, "MY ORDERS")
        tap(5, FavoriteFragment::class.java, "WISH LIST")
        tap(4, AccountFragment::class.java, "MY ACCOUNT")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.logoutButton).visibility)
        tap(0, DashboardFragment::class.java, "")
        val home = main.shown()

        // Cart, About Us and Support leave the container alone. Cart and About Us start
        // activities, with the web page's url and title passed as extras. Support opens Kustomer
        // from this activity with the configured key, and Home is still shown after all three.
        rows[2].performClick()
        assertEquals(CartActivity::class.java.name, Host.nextStarted(main).className())
        rows[7].performClick()
        val web = Host.nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, web.className())
        assertEquals("http://localhost:4000/pages/about", web.getStringExtra("url"))
        assertEquals("About Us", web.getStringExtra("title"))
        rows[6].performClick()
        Host.waitUntil("support") { Kustomer.supportShownFrom.lastOrNull() === main }
        assertEquals("kustomer-api-key", Kustomer.apiKey)
        assertSame(home, main.shown())
    }

    @Test
    fun toolbarFollowsTheConfigurationAndTheCartBadgeCountsItems() {
        val main = start()
        for (id in listOf(R.id.toolbar, R.id.menuBackground))
            // The toolbar and the menu background both take the configuration's colour. The
            // hamburger and hand-cart icons and the 0.4 logo width also come from this App.
            assertEquals(Color.parseColor("#1E2A38"), (main.findViewById<View>(id).background as ColorDrawable).color)
        assertEquals(R.drawable.menu_icon_hamburger,
            shadowOf(main.findViewById<Toolbar>(R.id.toolbar).navigationIcon).createdFromResId)
        assertEquals(R.drawable.menu_icon_handcart,
            shadowOf(main.findViewById<ImageView>(R.id.cartIcon).drawable).createdFromResId)
        val logo = main.findViewById<ImageView>(R.id.appLogo)
        assertEquals(0.4f, (logo.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth)
        // The logo and menu background images arrive asynchronously, so the test waits for both
        // drawables.
        Host.waitUntil("logo and menu images") {
            logo.drawable != null && main.findViewById<ImageView>(R.id.menuBackground).drawable != null
        }

        val badge = main.findViewById<TextView>(R.id.productsCount)
        Host.settle(200)
        // With no cart items the badge is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.visibility)
        var beanie: Storefront.Product? = null
        ShopifyProductsDataSource.findProductById("Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzMwNg==", { beanie = it }, {})
        Host.waitUntil("product 306") { beanie != null }
        // Two adds of the same variant make one row with a count of 2. The badge shows the item
        // count, and clear() hides it again.
        repeat(2) { CartHelper.addProduct(CartItem(beanie!!, beanie!!.variants.edges.first().node)) }
        Host.waitUntil("badge 2") { badge.visibility == View.VISIBLE && badge.text == "2" }
        CartHelper.clear()
        Host.waitUntil("badge hidden") { badge.visibility == View.INVISIBLE }

        main.findViewById<View>(R.id.cartClick).performClick()
        assertEquals(CartActivity::class.java.name, Host.nextStarted(main).className())

        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping a product in the home collection block starts details for a result with request
        // code 42. An OK result makes the main screen open the cart.
        home.row(2).findViewById<RecyclerView>(R.id.collectionBlockProducts).row(0).performClick()
        val details = shadowOf(main).nextStartedActivityForResult
        assertEquals(42, details.requestCode)
        shadowOf(main).receiveResult(details.intent, Activity.RESULT_OK, null)
        assertEquals(CartActivity::class.java.name, Host.nextStarted(main).className())
    }

    @Test
    fun homeShowsEachBlockAndItsTapsOpenTheirScreens() {
        val main = start()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitUntil("home rows") { home.adapter?.itemCount == 7 }
        // By the values checked in the parser test, these view types read search, slider,
        // collection, grid, banner, web page, video, so the search block is shown first and the
        // video block last.
        assertEquals(listOf(5, 0, 1, 2, 3, 4, 6), (0 until 7).map { home.adapter!!.getItemViewType(it) })
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
        // Looks up the nested product list of a home row, laying out that row first.
        fun products(row: Int, id: Int) = home.row(row).findViewById<RecyclerView>(id)

        assertEquals("Search products", text(home.row(0), R.id.searchBlockHint))
        val slider = home.row(1).findViewById<RecyclerView>(R.id.sliderRecyclerView)
        assertEquals(3, slider.adapter!!.itemCount)
        assertEquals("Shirts", text(slider.row(0), R.id.slideTitle))
        assertEquals("Shirts", text(home.row(2), R.id.collectionBlockTitle))
        assertEquals(3, products(2, R.id.collectionBlockProducts).adapter!!.itemCount)
        assertEquals(listOf("Wool Beanie", "Leather Belt", "Silk Scarf"),
            (0 until 3).map { text(products(3, R.id.gridBlockProducts).row(it), R.id.itemName) })
        assertEquals("Sale", text(home.row(4), R.id.bannerTitle))
        assertEquals("Our story", text(home.row(5), R.id.webPageTitle))

        // Each tap is read back as the started intent. Product and collection go as serialized
        // extras, the web block as a url, and search with its hint text.
        products(2, R.id.collectionBlockProducts).row(0).performClick()
        var next = Host.nextStarted(main)
        assertEquals(ProductDetailsActivity::class.java.name, next.className())
        assertEquals("Classic Oxford Shirt", (next.getSerializableExtra("product") as Storefront.Product).title)
        slider.row(0).performClick()
        next = Host.nextStarted(main)
        assertEquals(CollectionActivity::class.java.name, next.className())
        assertEquals("Shirts", (next.getSerializableExtra("collection") as Storefront.Collection).title)
        home.row(4).performClick()
        assertEquals("Sale", (Host.nextStarted(main).getSerializableExtra("collection") as Storefront.Collection).title)
        home.row(5).performClick()
        next = Host.nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, next.className())
        assertEquals("http://localhost:4000/pages/story", next.getStringExtra("url"))
        home.row(0).performClick()
        next = Host.nextStarted(main)
        assertEquals(SearchActivity::class.java.name, next.className())
        assertEquals("Search products", next.getStringExtra("hint"))
    }

    private fun web(animate: Boolean?): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "http://localhost:4000/pages/about").putExtra("title", "About Us")
        // A null animate leaves out the should_animate extra entirely.
        animate?.let { intent.putExtra("should_animate", it) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun webPageShowsItsPageAndTitleAndCloses() {
        Host.loadStore()
        val up = web(true)
        assertEquals("About Us", up.findViewById<Toolbar>(R.id.toolbar).title)
        val page = shadowOf(up.findViewById<WebView>(R.id.webViewContent))
        Host.waitUntil("page") { page.lastLoadedUrl == "http://localhost:4000/pages/about" }
        // Up on a page with should_animate true finishes it with the left_to_right enter
        // transition.
        up.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(up.isFinishing)
        assertEquals(R.anim.left_to_right, shadowOf(up).pendingTransitionEnterAnimationResourceId)

        val back = web(null)
        // Back on a page without the extra finishes it without that transition.
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertNotEquals(R.anim.left_to_right, shadowOf(back).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun menuDestinationsAndBlockTypesParseTheirStringForms() {
        // The first argument is the entry type. "webpage" gives WEB_PAGE whatever the value,
        // "native" maps each destination's string form back to it, and a null type still finds
        // "wishlist". Matching is case-sensitive: "SideMenu" and null give UNKNOWN.
        assertEquals(WEB_PAGE, MenuDestination.fromString("webpage", "sideMenu"))
        for (d in listOf(SIDE_MENU, COLLECTIONS, CART, ORDERS, MY_ACCOUNT, KUSTOMER))
            assertEquals(d, MenuDestination.fromString("native", d.getAsString()))
        assertEquals(WISH_LIST, MenuDestination.fromString(null, "wishlist"))
        assertEquals(listOf(UNKNOWN, UNKNOWN), listOf("SideMenu", null).map { MenuDestination.fromString("native", it) })

        val types = listOf("slider", "collection", "grid", "banner", "webpage", "search", "video")
        // Each block type's value is its index in this list; for example, "search" is 5. A
        // different case or null gives UNKNOWN, as for menus.
        assertEquals((0..6).toList(), types.map { DashboardBlockType.fromString(it).value })
        assertEquals(listOf(DashboardBlockType.UNKNOWN, DashboardBlockType.UNKNOWN),
            listOf("Slider", null).map { DashboardBlockType.fromString(it) })
    }

    @Test
    fun iconNamesMapExactlyAndUnknownIconsFallBack() {
        // Icon names map only by exact string, spaces included. A different case, a trailing space
        // or null gives null.
        assertEquals(R.drawable.menu_icon_bag, imageStringToRes("carticon"))
        assertEquals(R.drawable.menu_icon_browse, imageStringToRes("menu-icon-grid"))
        assertEquals(R.drawable.menu_icon_term_receipt, imageStringToRes("menu-icon-term receipt"))
        assertEquals(R.drawable.menu_icon_chubbies_support, imageStringToRes("menu-chubbies-contact"))
        assertEquals(listOf<Int?>(null, null, null), listOf("Menu-Icon-Bag", "carticon ", null).map { imageStringToRes(it) })

        // Builds an App with only the cart icon name set. Known names give their drawable, while
        // an unknown name or the default App gives menu_icon_bag.
        fun cart(icon: String?) = App(settings = Settings(themeOptions = ThemeOptions(cartIcon = icon))).cartIcon
        assertEquals(R.drawable.ic_menu_fncart, cart("menu-icon-fncart"))
        assertEquals(R.drawable.menu_icon_heart, cart("menu-icon-heart"))
        assertEquals(listOf(R.drawable.menu_icon_bag, R.drawable.menu_icon_bag), listOf(cart("nope"), App().cartIcon))
    }

    @Test
    fun anotherAppsShellFollowsItsMenuAndReachesScreensMissingFromIt() {
        // The second configuration gives the more-icon navigation, a 0.5 logo width and a
        // four-entry menu.
        val main = start("PREVIEW_APP_OBJECT_ID")
        assertEquals(R.drawable.menu_icon_more,
            shadowOf(main.findViewById<Toolbar>(R.id.toolbar).navigationIcon).createdFromResId)
        assertEquals(0.5f, (main.findViewById<View>(R.id.appLogo).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth)
        assertEquals(4, main.findViewById<RecyclerView>(R.id.menuRecyclerView).adapter!!.itemCount)

        // No Kustomer integration: support does nothing.
        val shown = Kustomer.supportShownFrom.size
        // The Kustomer entry is sent straight to the model. With no integration configured, the
        // list of shown support screens must not grow.
        ViewModelProviders.of(main).get(MainViewModel::class.java).onMenuClicked(MenuEntry(KUSTOMER, true, SettingsMenu()))
        Host.settle(200)
        assertEquals(shown, Kustomer.supportShownFrom.size)

        // Orders (not in this menu) asks a guest to log in: the account screen.
        ViewModelProviders.of(main).get(AccountViewModel::class.java).ordersClicked()
        Host.waitUntil("account") { main.shown() is AccountFragment }
        assertEquals("MY ACCOUNT", main.toolbarTitle())
    }
}

/*
 * Robolectric tests of how the app starts: the splash screen loads the store's configuration
 * through Parse, then opens MainActivity, or AdminOnboardingActivity when the belvirex.production
 * property is "false". The Parse-dependent tests give SplashViewModel its own ParseInterface: one
 * delegates to ParseHelper under another object id, and another fails every query to count the
 * retries. The last test checks what the application itself sets up (Fabric, the preferences and
 * Glide) without opening any screen. tearDown clears the production property, because system
 * properties outlive a single test.
 */
package co.belvirex.app

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v7.widget.RecyclerView
import co.belvirex.app.admin.onboarding.AdminOnboardingActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.splash.SplashActivity
import co.belvirex.app.splash.SplashViewModel
import co.belvirex.base.BelvirexBaseApplication
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.ParseHelper
import co.belvirex.base.utils.ParseInterface
import co.belvirex.base.utils.helpers.PreferencesHelper
import com.bumptech.glide.Glide
import io.fabric.sdk.android.Fabric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The store start, the preview start and the application's start-up services. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun setUp() = Host.setUp()
    /**
     * previewStartOpensAdminOnboarding sets this property; leaving it set would send later splash
     * starts to onboarding instead of MainActivity.
     */
    @After fun tearDown() {
        System.clearProperty("belvirex.production")
        Host.tearDown()
    }

    @Test
    fun storeStartLoadsTheAppAndItsBlocksThenOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Host.nextStarted gives the intent the splash screen started, which the test both checks
        // and reuses to build MainActivity.
        val next = Host.nextStarted(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("Belvirex Demo", BelvirexConfiguration.app?.title)
        val blocks = BelvirexConfiguration.processedBlocks!!
        // At least one loaded block carries Shopify collections, which the next test is contrasted
        // with.
        assertTrue(blocks.any { it.shopifyCollections?.isNotEmpty() == true })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The home list is expected to show exactly one row per processed block.
        Host.waitUntil("home blocks") { (home?.adapter?.itemCount ?: 0) == blocks.size }
    }

    @Test
    fun storeWhoseBlocksCarryNoCollectionsStillOpensMain() {
        // Delegates everything to ParseHelper, but asks for the "PAGES_APP_OBJECT_ID" application,
        // whatever object id the view model passes.
        val pagesOnly = object : ParseInterface by ParseHelper {
            override fun queryApplication(context: Context, objectId: String, success: () -> Unit, failure: (Exception, Context) -> Unit) =
                ParseHelper.queryApplication(context, "PAGES_APP_OBJECT_ID", success, failure)
        }
        val viewModel = SplashViewModel(parse = pagesOnly)
        var opened = false
        // observeForever needs no lifecycle owner, so the event is seen without any activity
        // running.
        viewModel.startMainSingleEvent.observeForever { opened = true }
        viewModel.startApplication(RuntimeEnvironment.getApplication())
        Host.waitUntil("the main screen") { opened }
        // The loaded blocks are only a search and a web page, neither of which carries a
        // collection, and the main screen still opens.
        assertEquals(listOf("search", "webpage"), BelvirexConfiguration.processedBlocks!!.map { it.type })
    }

    @Test
    fun previewStartOpensAdminOnboarding() {
        // With "false" here, the splash screen is expected to start admin onboarding instead of
        // the main screen.
        System.setProperty("belvirex.production", "false")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(AdminOnboardingActivity::class.java.name, Host.nextStarted(splash).component!!.className)
    }

    @Test
    fun failedStartRetriesThreeTimesThenShowsNoInternet() {
        var attempts = 0
        val unreachable = object : ParseInterface {
            // Initialising does nothing; each query counts one attempt and fails at once, on the
            // caller's thread.
            override fun initializeParse(context: Context, applicationId: String, clientKey: String, server: String) {}
            override fun queryApplication(context: Context, objectId: String, success: () -> Unit, failure: (Exception, Context) -> Unit) {
                attempts++
                failure(Exception("unreachable"), context)
            }
        }
        val viewModel = SplashViewModel(parse = unreachable)
        var reported: Exception? = null
        viewModel.noInternetSingleEvent.observeForever { reported = it }
        viewModel.startApplication(RuntimeEnvironment.getApplication())
        Host.waitUntil("the error") { reported != null }
        // Four attempts: the first try plus the three retries, after which the no-internet event
        // is posted.
        assertEquals(4, attempts)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // ViewModelProviders gives back the splash screen's own view model, so posting to its
        // event makes that screen show the no_internet toast.
        ViewModelProviders.of(splash).get(SplashViewModel::class.java).noInternetSingleEvent.postValue(Exception("offline"))
        Host.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == splash.getString(R.string.no_internet) }
    }

    @Test
    fun applicationStartsCrashReportingAndPreferencesAndHandsMemoryCallsToGlide() {
        val app = RuntimeEnvironment.getApplication() as BelvirexBaseApplication
        assertTrue(Fabric.isInitialized)
        // Writing an empty cart and reading it back shows that the preferences helper was set up
        // at application start.
        PreferencesHelper.setCartItems(emptyList())
        assertEquals(emptyList<Any>(), PreferencesHelper.getCartItems())

        val pool = Glide.get(app).bitmapPool
        val bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        pool.put(bitmap)
        // After onLowMemory the pool no longer returns the pooled bitmap, which shows that the
        // call reached Glide and that Glide cleared its bitmap pool.
        app.onLowMemory()
        assertTrue(pool.getDirty(8, 8, android.graphics.Bitmap.Config.ARGB_8888) !== bitmap)
    }
}

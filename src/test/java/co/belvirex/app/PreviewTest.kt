/*
 * Drives the admin preview flow under Robolectric. With belvirex.production set to false, the
 * splash leads to the onboarding login, and a successful login passes the ParseUser to the
 * dashboard. The dashboard loads the app, refreshes it, and opens the main screen in preview and
 * the account screen. Screens are chained by building each activity from the intent that
 * Host.nextStarted takes from the one before, and asynchronous results are awaited with
 * Host.waitUntil on a visible condition. The last test calls ParseHelper directly to check a
 * refused server URL, repeated initialisation and the parsed preview app.
 */
package co.belvirex.app

import android.content.Intent
import android.os.Parcel
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import co.belvirex.app.admin.account.AdminAccountActivity
import co.belvirex.app.admin.dashboard.AdminDashboardActivity
import co.belvirex.app.admin.onboarding.AdminOnboardingActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.splash.SplashActivity
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.ParseHelper
import com.bumptech.glide.request.Request
import com.parse.ParseObject
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_admin_account.*
import kotlinx.android.synthetic.main.activity_admin_dashboard.*
import kotlinx.android.synthetic.main.activity_admin_onboarding.*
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
import org.robolectric.shadows.ShadowDialog

/** The preview start's admin onboarding, dashboard and account. */
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @Before fun setUp() = Host.setUp()
    /**
     * The property that onboarding sets is cleared before Host.tearDown, so later tests do not
     * start with it.
     */
    @After fun tearDown() {
        System.clearProperty("belvirex.production")
        Host.tearDown()
    }

    /**
     * The property is set before the splash is built, and the intent the splash starts is then
     * used to open the onboarding screen.
     */
    private fun onboarding(): AdminOnboardingActivity {
        System.setProperty("belvirex.production", "false")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return Robolectric.buildActivity(AdminOnboardingActivity::class.java, Host.nextStarted(splash)).setup().get()
    }

    /**
     * Only fills the fields and clicks; the answer arrives asynchronously, so callers wait for its
     * effects.
     */
    private fun logIn(screen: AdminOnboardingActivity, password: String) {
        screen.adminEmailEditText.setText("merchant@belvirex.test")
        screen.adminPasswordEditText.setText(password)
        screen.adminLoginButton.performClick()
    }

    /**
     * Yields null when there is no dialog, when the latest one is no longer showing, or when it
     * has no message view, so dismissed dialogs never match.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Compares the whole message text, so a dialog with any other wording keeps the wait going.
     */
    private fun waitForDialog(message: String) = Host.waitUntil("the dialog '$message'") { dialogMessage() == message }

    private fun dashboard(intent: Intent) =
        Robolectric.buildActivity(AdminDashboardActivity::class.java, intent).setup().get()

    @Test
    fun merchantLogsInAndTheDashboardOpensWithTheUser() {
        val screen = onboarding()
        logIn(screen, "wrong-pass")
        // Checked right after the click, before the server answers, so these assertions see the
        // in-flight state: button disabled and progress visible.
        assertFalse(screen.adminLoginButton.isEnabled)
        assertEquals(View.VISIBLE, screen.adminProgress.visibility)
        waitForDialog("Invalid username/password.")
        assertTrue(screen.adminLoginButton.isEnabled)
        // A failed login must start no screen at all.
        assertNull(shadowOf(screen).nextStartedActivity)

        logIn(screen, "merchant-pass")
        val next = Host.nextStarted(screen)
        assertEquals(AdminDashboardActivity::class.java.name, next.component!!.className)
        val user = next.getParcelableExtra<ParseUser>("parse_user")!!
        assertEquals("merchant@belvirex.test", user.email)
        assertEquals(View.GONE, screen.adminProgress.visibility)
    }

    @Test
    fun dashboardShowsTheAppRefreshesPreviewsItAndOpensTheAccount() {
        val screen = onboarding()
        logIn(screen, "merchant-pass")
        // The intent crosses a parcel between the screens, as on a device.
        val parcel = Parcel.obtain()
        Host.nextStarted(screen).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from its start.
        parcel.setDataPosition(0)
        // The extras class loader must be set before the ParseUser extra is read back, or the
        // unparcelled extra cannot find its class.
        val dash = dashboard(Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) })
        parcel.recycle()

        Host.waitUntil("the app") { dash.appTitle.text.toString() == "Belvirex Preview" }
        assertEquals(View.VISIBLE, dash.scrollView.visibility)
        assertFalse(dash.swipeRefresh.isRefreshing)
        // Glide keeps its request in the view tag, so the icon counts as loaded once that request
        // completes.
        Host.waitUntil("the icon") { (dash.appLogo.tag as Request).isComplete }

        // Pull to refresh: the app is fetched again.
        BelvirexConfiguration.app = null
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads it, and
        // calling onRefresh stands in for the pull gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(dash.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // Clearing app above means only the refreshed fetch can satisfy this, and the spinner must
        // also have stopped.
        Host.waitUntil("the refresh") { BelvirexConfiguration.app?.title == "Belvirex Preview" && !dash.swipeRefresh.isRefreshing }

        dash.viewAppCard.performClick()
        val mainIntent = Host.nextStarted(dash)
        // Opening the app card fills processedBlocks in layout order, with the collection block
        // second.
        val blocks = BelvirexConfiguration.processedBlocks!!
        assertEquals(listOf("search", "collection", "grid"), blocks.map { it.type })
        assertEquals("Shoes", blocks[1].shopifyCollections!!.single().title)
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        // The main screen opened from the dashboard shows an exit control, and clicking it
        // finishes that screen.
        val exit = main.findViewById<View>(R.id.exitPreview)
        assertEquals(View.VISIBLE, exit.visibility)
        exit.performClick()
        assertTrue(main.isFinishing)

        dash.manageAccount.performClick()
        val account = Robolectric.buildActivity(AdminAccountActivity::class.java, Host.nextStarted(dash)).setup().get()
        assertEquals("merchant@belvirex.test", account.adminAccountEmail.text.toString())
    }

    @Test
    fun missingFieldsAndAMissingAppShowErrors() {
        val screen = onboarding()
        // With both fields empty the message shows at once, with no wait.
        screen.adminLoginButton.performClick()
        assertEquals(screen.getString(R.string.admin_login_missing_fields), dialogMessage())

        // A user with no app pointer ends loading with an error dialog and keeps the content
        // hidden.
        val noApp = dashboard(Intent().putExtra("parse_user", ParseUser()))
        waitForDialog(noApp.getString(R.string.admin_no_app))
        assertFalse(noApp.swipeRefresh.isRefreshing)
        assertEquals(View.GONE, noApp.scrollView.visibility)

        // Points to an App id that does not exist, so the server's no-results error is what the
        // dialog shows.
        val user = ParseUser().apply { put("app", ParseObject.createWithoutData("App", "NO_SUCH_APP")) }
        val unknown = dashboard(Intent().putExtra("parse_user", user))
        waitForDialog("no results found for query")
        assertFalse(unknown.swipeRefresh.isRefreshing)
        assertEquals(View.GONE, unknown.scrollView.visibility)
    }

    @Test
    fun parseHelperRefusesABadServerInitialisesOnceAndReadsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        ParseHelper.initializeParse(app, BuildConfig.PARSE_APPLICATION_ID, BuildConfig.PARSE_CLIENT_KEY, "not a url")
        var error: Exception? = null
        // The error is asserted with no wait, so a refused server is reported synchronously
        // through the error callback.
        ParseHelper.queryApplication(app, "PREVIEW_APP_OBJECT_ID", {}, { e, _ -> error = e })
        assertTrue(error is IllegalStateException)

        // Retries initialise again: ignored.
        repeat(2) { ParseHelper.initializeParse(app, BuildConfig.PARSE_APPLICATION_ID, BuildConfig.PARSE_CLIENT_KEY, BuildConfig.PARSE_SERVER) }
        var loaded = false
        // Success after the retries shows that the refused URL left Parse uninitialised, so the
        // first good call took effect; the error callback rethrows so a failure is not swallowed.
        ParseHelper.queryApplication(app, "PREVIEW_APP_OBJECT_ID", { loaded = true }, { e, _ -> throw e })
        Host.waitUntil("the preview app") { loaded }
        val preview = BelvirexConfiguration.app!!
        assertEquals("http://localhost:4000/img/preview-icon.png", preview.appIcon)
        assertEquals("menu-icon-bag", preview.settings!!.themeOptions!!.cartIcon)
        // Integrations become name-to-key pairs, and one with no key gives null.
        assertEquals(listOf("stamped" to "stamped-api-key", "wishlist" to null), preview.settings!!.integrations!!.map { it.name to it.key })
    }
}

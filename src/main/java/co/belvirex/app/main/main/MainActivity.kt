/*
 * Hosts the main screen: a sliding side menu over a fragment container that starts with
 * DashboardFragment, plus a toolbar holding cart, logo and logout controls. MainViewModel feeds
 * menu entries, the active entry, cart count and theming config through LiveData, while
 * AccountViewModel reports login state and account events. Menu taps close the drawer and go to
 * MainViewModel; entries emitted as active are handled by changeFragment, which swaps the
 * fragment, opens the cart or opens a web page. selectedItem records the current destination and
 * controls both repeated navigation and logout button visibility.
 */
package co.belvirex.app.main.main

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MotionEvent

import co.belvirex.app.account.modules.AccountFragment
import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.app.cart.CartActivity
import co.belvirex.app.collectionlist.CollectionListFragment
import co.belvirex.app.favorite.FavoriteFragment
import co.belvirex.app.main.R
import co.belvirex.app.main.dashboard.DashboardFragment
import co.belvirex.app.main.utils.MenuDestination
import co.belvirex.app.main.utils.MenuEntry
import co.belvirex.app.main.utils.MenuEntryClickListener
import co.belvirex.app.main.utils.extensions.imageStringToRes
import co.belvirex.app.order.MyOrdersFragment
import co.belvirex.base.models.user.isExpired
import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.enums.IntegrationsValues
import co.belvirex.base.utils.extensions.hideKeyboard
import co.belvirex.base.utils.extensions.setColor
import co.belvirex.base.utils.extensions.setConstraintPercentage
import co.belvirex.base.utils.extensions.setupSingleEventObserver
import co.belvirex.base.utils.extensions.setUrlWithOwnerNoPlaceholder
import co.belvirex.base.utils.extensions.updateToolbarItemsColor
import co.belvirex.base.utils.extensions.visible
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.invisible
import co.belvirex.base.utils.helpers.PreferencesHelper

import com.kustomer.kustomersdk.Kustomer
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder
import com.yarolegovich.slidingrootnav.SlidingRootNavLayout

import io.ckl.webview.WebViewActivity

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.menu_dashboard_drawer.*

class MainActivity : BaseActivity(), MenuEntryClickListener {

    private var viewModel: MainViewModel? = null
    private var slidingRootNav: SlidingRootNav? = null
    // Starts null, so the first active entry is always handled, even SIDE_MENU while the dashboard
    // is already shown.
    private var selectedItem: MenuDestination? = null

    private var accountViewModel: AccountViewModel? = null

    // Built with this activity as its click listener, so entry taps arrive in onEntryClicked.
    private val menuAdapter = MenuAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupView()
        // Obtained after setupView, and onStart runs on every onCreate, including recreation where
        // the provider returns the retained view model.
        this.viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel?.onStart()
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        // Must follow both view model assignments, because every observer is registered through a
        // nullable reference and would be skipped silently if it were still null.
        registerObservers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the pair 42 with RESULT_OK reacts, by opening the cart; every other result is
        // ignored.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            startCart()
        }
    }

    private fun setupView() {
        setupMenu()
        // The dashboard is the initial content, but selectedItem is not set here.
        supportFragmentManager.beginTransaction().replace(R.id.container, DashboardFragment())
            .commit()
        setupClicks()
        setupPreview()
    }

    private fun setupPreview() {
        // Defaults to false, so the exit control is only shown and wired when the extra is
        // explicitly true; tapping it finishes this activity.
        val showExitPreview = intent.getBooleanExtra("show_exit_preview", false)
        if (showExitPreview) {
            exitPreview.visible()
            exitPreview.setOnClickListener {
                finish()
            }
        }
    }

    private fun setupClicks() {
        cartClick.setOnClickListener { startCart() }
        // Logout is delegated; the button's visibility is driven by the isLogged observer and by
        // changeFragment.
        logoutButton.setOnClickListener { accountViewModel?.logout() }
    }

    private fun startCart() {
        val cartIntent = Intent(this, CartActivity::class.java)
        startActivity(cartIntent)
    }

    // Touching the content while the menu is open closes the menu
    private fun setupClick(layout: SlidingRootNavLayout) {
        // Returning true consumes ACTION_DOWN after closing the menu; every other action goes to
        // the layout's own onTouchEvent so normal touch handling continues.
        layout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                slidingRootNav?.closeMenu()
                true
            } else layout.onTouchEvent(event)
        }
    }

    private fun setupMenu() {
        // inject wraps the activity content; the touch handler below is attached only when the
        // returned object is a SlidingRootNavLayout.
        this.slidingRootNav = SlidingRootNavBuilder(this)
            .withContentClickableWhenMenuOpened(false)
            .withToolbarMenuToggle(toolbar)
            .withMenuLayout(R.layout.menu_dashboard_drawer)
            .withDragDistance(220)
            .withRootViewScale(0.8f)
            .withRootViewElevation(10)
            .withRootViewYTranslation(4)
            .inject()
        (slidingRootNav as? SlidingRootNavLayout)?.run {
            setupClick(this)
        }


        // menuRecyclerView belongs to the injected menu layout, so it can only be used after
        // inject has run.
        menuRecyclerView.adapter = menuAdapter

        // The toolbar icon is replaced only when the configured name maps to a resource; otherwise
        // the builder's toggle icon stays.
        imageStringToRes(BelvirexConfiguration.getMenuIcon())?.let { res ->
            toolbar.navigationIcon = getDrawable(res)
        }
    }

    private fun registerObservers() {
        // A null entry list is treated as empty, clearing the menu.
        viewModel?.menuEntriesLiveData?.observe(this, Observer { menuEntries ->
            menuAdapter.setMenuEntries(menuEntries ?: emptyList())
        })
        viewModel?.activeFragmentLiveData?.observe(this, Observer { menuEntry ->
            menuEntry?.let {
                menuEntryClickAction(it)
            }
        })
        viewModel?.productsCountLiveData?.observe(this, Observer { productsCount ->
            productsCount?.let {
                updateProductsCount(productsCount)
            }
        })
        // Each config field is optional and applied only when present: color1 tints toolbar and
        // menu background, color3 the cart and logout icons, color2 the count badge;
        // updateToolbarItemsColor runs in every case.
        viewModel?.mainConfigLiveData?.observe(this, Observer { mainConfig ->
            mainConfig?.let {
                mainConfig.color1?.also { color ->
                    toolbar.setBackgroundColor(color)
                    menuBackground.setBackgroundColor(color)
                }
                mainConfig.cartIcon?.also { res ->
                    cartIcon.setImageResource(res)
                }
                mainConfig.color3?.also { color ->
                    cartIcon.setColor(color)
                    logoutIcon.setColor(color)
                }
                updateToolbarItemsColor(toolbar)
                mainConfig.mainLogo?.also { logo ->
                    appLogo.setUrlWithOwnerNoPlaceholder(this, logo)
                }
                mainConfig.logoSize?.also { size ->
                    appLogo.setConstraintPercentage(size)
                }
                mainConfig.menuBg?.let { menu ->
                    menuBackground.setUrlWithOwnerNoPlaceholder(this, menu)
                }
                mainConfig.color2?.let { color ->
                    productsCount.background.setColor(color)
                }
            }
        })

        viewModel?.let {
            // Pairs the one-shot event with showKustomerScreen so each emission opens support
            // once.
            setupSingleEventObserver(it.showKustomerLiveEvent to ::showKustomerScreen)
        }

        accountViewModel?.isLoggedLiveData?.observe(
            this,
            Observer { isLogged ->
                isLogged?.also {
                    // Logout shows only when logged in and the current destination is MY_ACCOUNT;
                    // on any other screen it is hidden even for a logged-in user.
                    if (isLogged && selectedItem == MenuDestination.MY_ACCOUNT)
                        logoutButton.visible()
                    else logoutButton.gone()
                }
            })

        accountViewModel?.ordersClickedSingleEvent?.observe(this, Observer {
            // Account screen events are forwarded to MainViewModel, which owns navigation.
            viewModel?.myOrdersClicked()
        })

        accountViewModel?.showLoginSingleEvent?.observe(this, Observer {
            viewModel?.showAccount(this)
        })

        accountViewModel?.hideKeyboardSingleEvent?.observe(
            this,
            Observer { this.hideKeyboard() })
    }

    private fun showKustomerScreen() {
        // If no Kustomer integration is configured nothing happens; otherwise the SDK is
        // initialised with its key before each support screen is shown.
        val kustomerIntegration =
            IntegrationsValues.getIntegration(IntegrationsValues.KUSTOMER)
        kustomerIntegration?.apply {
            Kustomer.init(applicationContext, key)
            Kustomer.showSupport(this@MainActivity)
        }
    }

    private fun menuEntryClickAction(menuEntry: MenuEntry) {
        changeFragment(menuEntry)
    }

    private fun updateProductsCount(count: Int) {
        // A count of 0 makes the badge invisible, keeping its space, while its text is still set
        // to "0".
        if (count != 0) productsCount.visible()
        else productsCount.invisible()
        productsCount.text = count.toString()
    }

    private fun showCartAndLogo() {

        // The empty title leaves room for the logo shown on the dashboard.
        toolbar.title = ""

        logoutButton.gone()
        cartClick.visible()
        appLogo.visible()
    }

    private fun hideCartAndLogo(title: String?, showLogout: Boolean = false) {
        cartClick.gone()
        appLogo.gone()
        if (showLogout) logoutButton.visible()
        else logoutButton.gone()

        // A null title stays null; otherwise it is shown upper-cased.
        toolbar.title = title?.toUpperCase()
    }

    private fun changeFragment(menuEntry: MenuEntry) {
        // Tapping the current destination again does nothing; CART and web entries never update
        // selectedItem, so they can open repeatedly.
        if (selectedItem == menuEntry.menuDestination) return
        var newFragment: Fragment? = null
        if (menuEntry.isView) {
            if (menuEntry.menuDestination == MenuDestination.CART) startCart()
            else {
                // Set before the fragment is chosen so the logout flag below sees the new
                // destination; an unmatched destination gives a null fragment, leaving the
                // container unchanged while selectedItem and the toolbar still update.
                selectedItem = menuEntry.menuDestination
                newFragment = when (menuEntry.menuDestination) {
                    MenuDestination.SIDE_MENU -> {
                        DashboardFragment()
                    }
                    MenuDestination.COLLECTIONS -> {
                        CollectionListFragment()
                    }
                    MenuDestination.WISH_LIST -> {
                        FavoriteFragment()
                    }
                    MenuDestination.ORDERS -> {
                        MyOrdersFragment()
                    }
                    MenuDestination.MY_ACCOUNT -> {
                        AccountFragment()
                    }
                    else -> {
                        null
                    }
                }
                if (menuEntry.menuDestination == MenuDestination.SIDE_MENU) {
                    showCartAndLogo()
                } else {
                    // Logout appears only for MY_ACCOUNT with a stored token that is not expired;
                    // with an expired token the flag is false and the button hides.
                    hideCartAndLogo(
                        menuEntry.settingsMenu.title,
                        MenuDestination.MY_ACCOUNT == selectedItem && !PreferencesHelper.getUserToken().isExpired()
                    )
                }
            }
        } else {
            // Non-view entries open their destination as a web page with url and title extras,
            // leaving selectedItem and the current fragment as they were.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(
                "url",
                menuEntry.settingsMenu.destination
            )
            intent.putExtra(
                "title",
                menuEntry.settingsMenu.title
            )
            startActivity(intent)
        }

        // Only a newly chosen fragment replaces the container content.
        newFragment?.let { fragment ->
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }

    override fun onEntryClicked(menuEntry: MenuEntry) {
        // The drawer closes with animation before the entry is passed on, so the menu is dismissed
        // whatever the entry leads to.
        slidingRootNav?.closeMenu(true)

        viewModel?.onMenuClicked(menuEntry)
    }
}

/*
 * Drives the main screen. onStart turns the configured settings menu into MenuEntry objects,
 * selects the side-menu (dashboard) entry, publishes the theme as a MainConfig and starts watching
 * the cart so it can publish the total item count. Taps from the view reach onMenuClicked, which
 * fires the single Kustomer event, ignores a tap on the screen already shown, or publishes the
 * entry as the active fragment. myOrdersClicked and showAccount go through the same method by way
 * of entryFor. shownDestination is the state shared by onStart and onMenuClicked. onStart should
 * run first: until it does, menuEntries is empty and entryFor builds fallback entries.
 */
package co.belvirex.app.main.main

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import co.belvirex.app.R
import co.belvirex.app.main.utils.MenuDestination
import co.belvirex.app.main.utils.MenuEntry
import co.belvirex.app.main.utils.extensions.cartIcon
import co.belvirex.base.models.settings.SettingsMenu
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.BelvirexConfigurationInterface
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.CartHelperInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent

/**
 * Theme values of the main screen; a null field leaves the view as it is.
 */
data class MainConfig(
    val color1: Int?,
    val color2: String?,
    val color3: String?,
    val cartIcon: Int?,
    val mainLogo: String?,
    val logoSize: Float?,
    val menuBg: String?
)

/**
 * The defaults are the app-wide singletons, and any other implementation of the two interfaces can
 * be passed in instead.
 */
class MainViewModel(
    private val configuration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val cartHelper: CartHelperInterface = CartHelper
) : ViewModel() {

    val menuEntriesLiveData = MutableLiveData<List<MenuEntry>>()
    val activeFragmentLiveData = MutableLiveData<MenuEntry>()
    /**
     * Holds the sum of the count of every cart product, for example 5 for two products with counts
     * 2 and 3. It uses postValue, so the cart observer may call it from any thread.
     */
    val productsCountLiveData = MutableLiveData<Int>()
    val mainConfigLiveData = MutableLiveData<MainConfig>()
    val showKustomerLiveEvent = SingleLiveEvent<Unit>()

    // The in-app screen shown in the container.
    private var shownDestination: MenuDestination? = null

    /**
     * Read from the LiveData on each access, so it is empty until onStart has set the menu.
     */
    private val menuEntries: List<MenuEntry>
        get() = menuEntriesLiveData.value.orEmpty()

    fun onStart() {
        val settings = configuration.settings
        // A null settings or menu gives an empty list. Every destination except WEB_PAGE is marked
        // as a view.
        menuEntriesLiveData.value = settings?.menu.orEmpty().map {
            val destination = MenuDestination.fromString(it.type, it.destination)
            MenuEntry(destination, destination != MenuDestination.WEB_PAGE, it)
        }
        // MainActivity (re)starts on the dashboard.
        shownDestination = MenuDestination.SIDE_MENU
        // If no entry has SIDE_MENU, activeFragmentLiveData is left as it was, but
        // shownDestination is still SIDE_MENU.
        menuEntries.firstOrNull { it.menuDestination == MenuDestination.SIDE_MENU }?.let {
            activeFragmentLiveData.value = it
        }
        mainConfigLiveData.value = MainConfig(
            color1 = configuration.color1?.asColor,
            color2 = configuration.color2,
            color3 = configuration.color3,
            cartIcon = configuration.app?.cartIcon,
            mainLogo = settings?.mainLogo,
            logoSize = settings?.logoSize,
            menuBg = settings?.menuBg
        )
        // Each cart change posts the sum of the counts, for example products with counts 1, 2 and
        // 4 post 7.
        cartHelper.observe(CartHelper.ObserverOptions.MAIN_VIEW_MODEL) { _, products ->
            productsCountLiveData.postValue(products.sumOf { it.count })
        }
        // Restores the saved cart once per process (nothing else calls it).
        if (cartHelper.products.isEmpty()) cartHelper.initCart()
    }

    fun onMenuClicked(menuEntry: MenuEntry) {
        when {
            menuEntry.menuDestination == MenuDestination.KUSTOMER -> showKustomerLiveEvent.call()
            // A tap on the destination already in the container publishes nothing.
            menuEntry.menuDestination == shownDestination -> Unit
            else -> {
                // The cart and web pages open on top; the container keeps its screen.
                if (menuEntry.isView && menuEntry.menuDestination != MenuDestination.CART) {
                    shownDestination = menuEntry.menuDestination
                }
                // Cart and web-page entries are published here as well, but they leave
                // shownDestination unchanged, so a later tap on the container's own screen is
                // still ignored.
                activeFragmentLiveData.value = menuEntry
            }
        }
    }

    fun myOrdersClicked() {
        // The title is null, so a fallback entry has no title unless the settings menu has an
        // ORDERS entry.
        onMenuClicked(entryFor(MenuDestination.ORDERS, null))
    }

    fun showAccount(context: Context) {
        onMenuClicked(entryFor(MenuDestination.MY_ACCOUNT, context.getString(R.string.my_account)))
    }

    /**
     * The configured menu entry for the destination, or one built with the given title.
     */
    private fun entryFor(destination: MenuDestination, title: String?): MenuEntry =
        menuEntries.firstOrNull { it.menuDestination == destination }
            ?: MenuEntry(destination, true, SettingsMenu(title = title, destination = destination.getAsString()))
}

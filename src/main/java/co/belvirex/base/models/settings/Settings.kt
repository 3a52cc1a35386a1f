/*
 * Gson models of the App's settings JSON, built by ParseHelper with Gson.fromJson. Every field has
 * a default of null or false, so a key missing from the JSON keeps its default. Lists such as
 * menu, blocks and navigationItems are nullable, and readers handle null, as MainViewModel does
 * with menu.orEmpty().
 */
package co.belvirex.base.models.settings

/**
 * The App's "settings" JSON (property names are its keys).
 */
class Settings(
    val color1: String? = null,
    val color2: String? = null,
    val color3: String? = null,
    val menuIcon: String? = null,
    val mainLogo: String? = null,
    val logoSize: Float? = null,
    val menuBg: String? = null,
    val menu: List<SettingsMenu>? = null,
    val blocks: List<SettingsBlock>? = null,
    val navigationItems: List<NavigationItem>? = null,
    val navigationItemsIds: List<Long>? = null,
    val filterCategories: List<FilterCategory>? = null,
    val themeOptions: ThemeOptions? = null,
    val integrations: List<Integration>? = null
)

/**
 * Theme switches and texts under the "themeOptions" key. giftCardsEnabled is false when the key is
 * absent.
 */
class ThemeOptions(
    val cartIcon: String? = null,
    val shippingInfoUrl: String? = null,
    val sizeGuideUrl: String? = null,
    val font: String? = null,
    // Any non-null value turns discounts on.
    val discounts: Any? = null,
    val discountBackground: String? = null,
    val discountMessage: String? = null,
    val giftCardsEnabled: Boolean = false,
    val giftCardBackground: String? = null,
    val giftCardMessage: String? = null
)

/**
 * An integration entry, holding only a name and a key.
 */
class Integration(val name: String? = null, val key: String? = null)

/**
 * MainViewModel turns type and destination into a MenuDestination, and builds fallback entries
 * from just a title and a destination.
 */
class SettingsMenu(
    val title: String? = null,
    val type: String? = null,
    val destination: String? = null,
    val image: String? = null,
    val url: String? = null
)

/**
 * A filter group: a title and the product tags it selects.
 */
class FilterCategory(val title: String? = null, val tags: List<String>? = null)

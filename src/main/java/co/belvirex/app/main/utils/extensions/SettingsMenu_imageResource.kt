/*
 * Translates icon name strings from menu and theme settings into drawable resource ids.
 * imageStringToRes holds the whole table and returns null for any name it does not know. The
 * SettingsMenu property passes its image field to it unchanged, and App.cartIcon also calls it
 * before applying its own default.
 */
package co.belvirex.app.main.utils.extensions

import co.belvirex.app.main.R
import co.belvirex.base.models.settings.SettingsMenu

/**
 * This is null when image is null or is not a known key, so a caller that must show an icon needs
 * its own fallback. It is a getter, so the lookup runs again on each read.
 */
val SettingsMenu.imageResource: Int?
    get() {
        return imageStringToRes(image)
    }

/**
 * Matching is an exact, case-sensitive equality test on the whole string, with no trimming or
 * lowercasing. So "Menu-Icon-Bag", or a key with a trailing space, gives null, and a key with a
 * space such as "menu-icon-term receipt" must match exactly as written. Two naming styles are
 * accepted: short names like "carticon" and names starting with "menu-icon-". Several keys share
 * one drawable. For example, "carticon" and "menu-icon-bag" both give menu_icon_bag, and
 * "ordericon", "menu-icon-package" and "menu-icon-orders" all give menu_icon_orders.
 */
fun imageStringToRes(image: String?): Int? {
    // Each key appears once, so branch order does not change the result. A new branch repeating an
    // existing key would never be reached, because when takes the first match. "menu-icon-grid"
    // gives menu_icon_browse, the same drawable as "browseicon" and "menu-icon-browse". A null
    // image matches no string branch and ends in else.
    return when (image) {
        "instagramicon" -> R.drawable.menu_icon_instagram
        "infoicon" -> R.drawable.infoicon
        "termsicon" -> R.drawable.menu_icon_scroll
        "shopicon" -> R.drawable.menu_icon_tag
        "supporticon" -> R.drawable.menu_icon_support
        "blogicon" -> R.drawable.menu_icon_blog
        "browseicon" -> R.drawable.menu_icon_browse
        "carticon" -> R.drawable.menu_icon_bag
        "accounticon" -> R.drawable.menu_icon_account
        "alertsicon" -> R.drawable.menu_icon_alerts
        "lookbookicon" -> R.drawable.menu_icon_photos
        "globeicon" -> R.drawable.menu_icon_globe
        "locationicon" -> R.drawable.menu_icon_locator
        "ordericon" -> R.drawable.menu_icon_orders
        "abouticon" -> R.drawable.menu_icon_about
        "heart-icon" -> R.drawable.heart_icon

        "menu-icon-about" -> R.drawable.menu_icon_about
        "menu-icon-alerts" -> R.drawable.menu_icon_alerts
        "menu-icon-banana" -> R.drawable.menu_icon_banana
        "menu-icon-bookmark" -> R.drawable.menu_icon_bookmark
        "menu-icon-beer" -> R.drawable.menu_icon_beer
        "menu-icon-blog" -> R.drawable.menu_icon_blog
        "menu-icon-browse" -> R.drawable.menu_icon_browse
        "menu-icon-bag" -> R.drawable.menu_icon_bag
        "menu-icon-cards" -> R.drawable.menu_icon_cards
        "menu-icon-cart" -> R.drawable.menu_icon_cart
        "menu-icon-check" -> R.drawable.menu_icon_check
        "menu-icon-cheese" -> R.drawable.menu_icon_cheese
        "menu-icon-globe" -> R.drawable.menu_icon_globe
        "menu-icon-info" -> R.drawable.menu_icon_info
        "menu-icon-lightning" -> R.drawable.menu_icon_lightning
        "menu-icon-locator" -> R.drawable.menu_icon_locator
        "menu-icon-lookbook" -> R.drawable.menu_icon_lookbook
        "menu-icon-page" -> R.drawable.menu_icon_page
        "menu-icon-scroll" -> R.drawable.menu_icon_scroll
        "menu-icon-speaker" -> R.drawable.menu_icon_speaker
        "menu-icon-support" -> R.drawable.menu_icon_support
        "menu-icon-fnheart" -> R.drawable.ic_menu_fnheart
        "menu-icon-fngem" -> R.drawable.ic_menu_fngem
        "menu-icon-fnaccount" -> R.drawable.ic_menu_fnaccount
        "menu-icon-fnfeatured" -> R.drawable.ic_menu_fnfeatured
        "menu-icon-fncart" -> R.drawable.ic_menu_fncart
        "menu-icon-fnbrowse" -> R.drawable.ic_menu_fnbrowse
        "menu-icon-fnorders" -> R.drawable.ic_menu_fnorders

        "menu-icon-chubbies-account" -> R.drawable.menu_icon_chubbies_account
        "menu-icon-chubbies-collection" -> R.drawable.menu_icon_chubbies_collection
        "menu-icon-chubbies-cart" -> R.drawable.menu_icon_chubbies_cart
        "menu-icon-chubbies-chat" -> R.drawable.menu_icon_chubbies_chat
        "menu-icon-chubbies-featured" -> R.drawable.menu_icon_chubbies_featured
        "menu-icon-chubbies-locations" -> R.drawable.menu_icon_chubbies_locations
        "menu-chubbies-contact" -> R.drawable.menu_icon_chubbies_support
        "menu-icon-chubbies-orders" -> R.drawable.menu_icon_chubbies_orders

        "menu-icon-shorts" -> R.drawable.menu_icon_shorts
        "menu-icon-shirt" -> R.drawable.menu_icon_shirt
        "menu-icon-handcart" -> R.drawable.menu_icon_handcart
        "menu-icon-photos" -> R.drawable.menu_icon_photos
        "menu-icon-tag" -> R.drawable.menu_icon_tag
        "menu-icon-glasses" -> R.drawable.menu_icon_glasses
        "menu-icon-paper" -> R.drawable.menu_icon_paper
        "menu-icon-watch" -> R.drawable.menu_icon_watch
        "menu-icon-shoes" -> R.drawable.menu_icon_shoes
        "menu-icon-tshirt" -> R.drawable.menu_icon_tshirt
        "menu-icon-hamburger" -> R.drawable.menu_icon_hamburger
        "menu-icon-sale" -> R.drawable.menu_icon_sale
        "menu-icon-dresser" -> R.drawable.menu_icon_dresser
        "menu-icon-contact" -> R.drawable.menu_icon_contact
        "menu-icon-star" -> R.drawable.menu_icon_star
        "menu-icon-heart" -> R.drawable.menu_icon_heart
        "menu-icon-hanger" -> R.drawable.menu_icon_hanger
        "menu-icon-write" -> R.drawable.menu_icon_write
        "menu-icon-more" -> R.drawable.menu_icon_more
        "menu-icon-grid" -> R.drawable.menu_icon_browse
        "menu-icon-search" -> R.drawable.menu_icon_search
        "menu-icon-account" -> R.drawable.menu_icon_account
        "menu-icon-fork" -> R.drawable.menu_icon_fork
        "menu-icon-delivery" -> R.drawable.menu_icon_delivery
        "menu-icon-donuts" -> R.drawable.menu_icon_donuts
        "menu-icon-carton" -> R.drawable.menu_icon_carton
        "menu-icon-instagram" -> R.drawable.menu_icon_instagram
        "menu-icon-term receipt" -> R.drawable.menu_icon_term_receipt
        "menu-icon-mail" -> R.drawable.menu_icon_mail
        "menu-icon-package" -> R.drawable.menu_icon_orders
        "menu-icon-orders" -> R.drawable.menu_icon_orders
        else -> null
    }
}

/*
 * Resolves the app's theme cart-icon setting to a drawable resource id, and never returns null.
 */
package co.belvirex.app.main.utils.extensions

import co.belvirex.app.main.R
import co.belvirex.base.models.app.App

val App.cartIcon: Int
    get() {
        // A null settings, themeOptions or cartIcon reaches the else branch as null. Each key
        // listed here gives the same drawable that imageStringToRes gives it, so a changed mapping
        // must be changed in both places to stay consistent.
        return when (settings?.themeOptions?.cartIcon) {
            "menu-icon-bag" -> R.drawable.menu_icon_bag
            "menu-icon-package" -> R.drawable.menu_icon_orders
            "menu-icon-tag" -> R.drawable.menu_icon_tag
            "menu-icon-term receipt" -> R.drawable.menu_icon_term_receipt
            "menu-icon-cart" -> R.drawable.menu_icon_cart
            "menu-icon-handcart" -> R.drawable.menu_icon_handcart
            "menu-icon-hanger" -> R.drawable.menu_icon_hanger
            "menu-icon-fncart" -> R.drawable.ic_menu_fncart
            // Fall back to the general menu icon mapping, then to the bag icon
            else -> imageStringToRes(settings?.themeOptions?.cartIcon)
                ?: R.drawable.menu_icon_bag
        }
    }

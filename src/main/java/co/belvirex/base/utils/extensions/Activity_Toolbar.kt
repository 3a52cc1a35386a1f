/*
 * Applies the configured color3 to a toolbar's navigation icon and title text.
 */
package co.belvirex.base.utils.extensions

import android.app.Activity
import android.support.v7.widget.Toolbar

import co.belvirex.base.utils.BelvirexConfiguration

fun Activity.updateToolbarItemsColor(toolbar: Toolbar) {
    BelvirexConfiguration.color3?.let {
        // The icon gets color3 whenever it is set, but the title changes only when asColor yields
        // a colour.
        toolbar.navigationIcon?.setColor(it)
        it.asColor?.let { color ->
            toolbar.setTitleTextColor(color)
        }
    }
}

/*
 * Callback for a tapped side-menu entry.
 */
package co.belvirex.app.main.utils

interface MenuEntryClickListener {
    fun onEntryClicked(menuEntry: MenuEntry)
}

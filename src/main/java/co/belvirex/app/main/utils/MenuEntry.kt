package co.belvirex.app.main.utils

import co.belvirex.base.models.settings.SettingsMenu

/**
 * A side-menu entry; isView is false for web pages, which open in a web view.
 */
data class MenuEntry(
    val menuDestination: MenuDestination,
    val isView: Boolean,
    val settingsMenu: SettingsMenu
)

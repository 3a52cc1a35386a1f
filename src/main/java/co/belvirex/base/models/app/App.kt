package co.belvirex.base.models.app

import co.belvirex.base.models.settings.Settings

/**
 * The "App" Parse object of a store.
 */
class App(
    val objectId: String? = null,
    val title: String? = null,
    val appIcon: String? = null,
    val shopifyStore: String? = null,
    val shopifyApiKey: String? = null,
    val googlePayEnabled: Boolean = false,
    val settings: Settings? = null
)

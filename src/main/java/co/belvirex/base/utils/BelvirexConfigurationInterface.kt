/*
 * Configuration read by MainViewModel and other code. BelvirexConfiguration implements it, and any
 * other implementation can be handed to MainViewModel. Only processedBlocks and shop are writable.
 */
package co.belvirex.base.utils

import co.belvirex.base.models.app.App
import co.belvirex.base.models.settings.Settings
import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.models.settings.ThemeOptions

import com.shopify.buy3.Storefront

interface BelvirexConfigurationInterface {
    val app: App?
    val settings: Settings?
    val themeOptions: ThemeOptions?
    val color1: String?
    val color2: String?
    val color3: String?
    val blocks: List<SettingsBlock>?
    var processedBlocks: List<SettingsBlock>?
    var shop: Storefront.Shop?
    fun getMenuIcon(): String?
}

package co.belvirex.base.utils

import co.belvirex.base.models.app.App
import co.belvirex.base.models.settings.Settings
import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.models.settings.ThemeOptions

import com.shopify.buy3.Storefront

/**
 * The loaded App (set by ParseHelper.queryApplication); everything else is read from it.
 */
object BelvirexConfiguration : BelvirexConfigurationInterface {
    override var app: App? = null
    override val settings: Settings? get() = app?.settings
    override val themeOptions: ThemeOptions? get() = settings?.themeOptions
    override val color1: String? get() = settings?.color1
    override val color2: String? get() = settings?.color2
    override val color3: String? get() = settings?.color3
    override val blocks: List<SettingsBlock>? get() = settings?.blocks
    // Written by BlocksDataSource once every block has its collections.
    override var processedBlocks: List<SettingsBlock>? = null
    override var shop: Storefront.Shop? = null

    override fun getMenuIcon(): String? = settings?.menuIcon
}

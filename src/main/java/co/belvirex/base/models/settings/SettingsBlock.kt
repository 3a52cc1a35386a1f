package co.belvirex.base.models.settings

import com.shopify.buy3.Storefront

class SettingsBlock(
    val type: String? = null,
    val title: String? = null,
    val collections: List<Long>? = null,
    val itemCount: Int? = null,
    val url: String? = null,
    val imageUrl: String? = null,
    val hint: String? = null
) {
    // Filled by BlocksDataSource; transient so Gson leaves it alone.
    @Transient
    var shopifyCollections: List<Storefront.Collection>? = null
}

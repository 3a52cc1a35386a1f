/*
 * Lists the third-party integrations the app knows, each with the key that names it in the app's
 * settings and a base URL (blank for local wishlist and kustomer); getIntegration finds the
 * configured entry matching an enum's key.
 */
package co.belvirex.base.utils.enums

import co.belvirex.base.models.settings.Integration
import co.belvirex.base.utils.BelvirexConfiguration

enum class IntegrationsValues(val value: String, val url: String) {
    YOTPO(value = "yotpo", url = "https://api.yotpo.com/v1/widget/"),
    SIMPLISTIC(value = "simplistic-wishlist", url = "https://tools.simplistic.com/apps_wishlist_api/"),
    INSTANT_SEARCH(value = "instant-search-plus", url = "https://control.instantsearchplus.com/"),
    STAMPED(value = "stamped", url = "https://stamped.io/api/widget/"),
    LOCAL_WISHLIST(value = "wishlist", url = ""),
    KUSTOMER(value = "kustomer", url = "");

    companion object {
        fun getIntegration(integration: IntegrationsValues): Integration? {
            // Returns null when the app, its settings or its integrations list is missing, or when
            // no entry's name equals the key; with duplicate names the first one wins.
            return BelvirexConfiguration.app?.settings?.integrations?.firstOrNull { it.name == integration.value }
        }
    }
}

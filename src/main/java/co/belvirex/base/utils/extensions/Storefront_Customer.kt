package co.belvirex.base.utils.extensions

import com.shopify.buy3.Storefront

/**
 * The customer's first queried address on one line, e.g. "1 Main St, Springfield, IL, 62701,
 * United States"; null when there is none.
 */
val Storefront.Customer.readableAddress: String?
    get() = addresses?.edges?.firstOrNull()?.node?.run {
        listOf(address1, address2, city, province, zip, country).filterNot { it.isNullOrBlank() }.joinToString(", ")
    }?.takeIf { it.isNotEmpty() }

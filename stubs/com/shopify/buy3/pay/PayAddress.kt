// Stand-in for the Shopify Buy SDK's buy3-pay-support PayAddress (com.shopify.buy3.pay).
package com.shopify.buy3.pay

import com.google.android.gms.identity.intents.model.UserAddress

class PayAddress(
    val address1: String?,
    val address2: String?,
    val city: String?,
    val country: String?,
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val province: String?,
    val zip: String?
) {
    companion object {
        // The name is split at its first space into first and last name.
        @JvmStatic
        fun fromUserAddress(a: UserAddress) = PayAddress(
            a.address1, a.address2, a.locality, a.countryCode,
            a.name.substringBefore(" "), a.name.substringAfter(" ", ""),
            a.phoneNumber, a.administrativeArea, a.postalCode
        )
    }
}

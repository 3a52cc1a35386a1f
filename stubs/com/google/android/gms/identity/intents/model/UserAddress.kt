// Stand-in for Google Play Services' UserAddress (com.google.android.gms.identity.intents.model): a wallet's address.
package com.google.android.gms.identity.intents.model

import java.io.Serializable

data class UserAddress(
    val name: String = "",
    val address1: String = "",
    val address2: String = "",
    val locality: String = "",
    val administrativeArea: String = "",
    val countryCode: String = "",
    val postalCode: String = "",
    val phoneNumber: String = ""
) : Serializable

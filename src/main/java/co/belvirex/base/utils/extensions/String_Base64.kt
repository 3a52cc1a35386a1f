package co.belvirex.base.utils.extensions

import android.util.Base64

fun String.getAsBase64(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)

/**
 * A raw numeric product id as a Storefront product id.
 */
fun String.getAsFullProductId(): String = "gid://shopify/Product/$this".getAsBase64()

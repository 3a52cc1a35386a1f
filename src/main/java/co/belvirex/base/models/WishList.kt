package co.belvirex.base.models

import co.belvirex.base.utils.extensions.getAsFullProductId

// Stored with Gson and read from the wish-list service; defaults give Gson a no-argument constructor.
class WishList(var items: List<WishItem> = emptyList()) {
    var productToCollectionHandleMapping: Map<String, String?>? = null
}

/**
 * productId and variantId are raw numeric ids.
 */
class WishItem(val handle: String? = null, val productId: String = "", val variantId: String = "") {
    // Computed, so Gson neither writes nor reads it.
    val fullProductId: String get() = productId.getAsFullProductId()
}

class WishListResponse(val wishList: WishList = WishList())

class WishListRequestBody(val customerId: String, val productId: String, val variantId: String, val handle: String?)

class WishListRemoveRequestBody(val customerId: String, val variantId: String)

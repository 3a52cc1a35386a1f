/*
 * Defines the storage contract as paired getters and setters for token, cart, wishlist, discount
 * code and gift card, plus logout.
 */
package co.belvirex.base.utils.helpers

import co.belvirex.base.models.WishList
import co.belvirex.base.models.app.CartItemRep
import co.belvirex.base.models.cart.GiftCard
import co.belvirex.base.models.user.UserToken

interface PreferencesHelperInterface {

    fun getUserToken(): UserToken?
    fun setUserToken(value: UserToken?)

    fun getCartItems(): List<CartItemRep>?
    fun setCartItems(value: List<CartItemRep>?)

    /**
     * Non-null, unlike the other getters, so implementations must supply a default.
     */
    fun getLocalWishlist(): WishList
    fun setLocalWishlist(value: WishList)

    fun getDiscountCode(): String?
    fun setDiscountCode(value: String?)

    fun getGiftCard(): GiftCard?
    fun setGiftCard(value: GiftCard?)

    fun logout()
}

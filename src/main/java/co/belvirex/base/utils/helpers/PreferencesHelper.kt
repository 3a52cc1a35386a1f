/*
 * Stores the user token, cart items, local wishlist, discount code and gift card in the app's
 * default shared preferences. Objects go through Gson as JSON strings, saved under a shared prefix
 * plus a per-item name, and come back the same way. initPreference must run before any other call,
 * because the preferences field is lateinit and would throw otherwise.
 */
package co.belvirex.base.utils.helpers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import co.belvirex.base.models.WishList
import co.belvirex.base.models.app.CartItemRep
import co.belvirex.base.models.cart.GiftCard
import co.belvirex.base.models.user.UserToken

import com.google.gson.Gson

object PreferencesHelper : PreferencesHelperInterface {
    private lateinit var sharedPreferences: SharedPreferences
    // Prefix prepended to every preference key
    private const val KEY_PREFIX = "1AyQfKRgy0"
    private var gson = Gson()

    fun initPreference(context: Context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Getters and setters both build their keys here, so the same item name always maps to the
     * same prefixed key.
     */
    private fun getKey(key: String) = "$KEY_PREFIX$key"

    /**
     * Synchronized methods lock on this object, so reads and writes from different threads run one
     * at a time.
     */
    @Synchronized
    private inline fun <reified T> getObject(key: String): T? {
        return getObject(key, T::class.java)
    }

    @Synchronized
    private fun <T> getObject(key: String, classOfT: Class<T>): T? {
        val json = getString(key)
        // A missing key yields an empty string, which Gson turns into null, so values that were
        // never stored come back as null.
        return gson.fromJson(json, classOfT)
    }

    @Synchronized
    private fun <T> saveObject(key: String, instance: T) {
        saveString(key, gson.toJson(instance))
    }

    @Synchronized
    private fun getString(key: String): String? {
        val prefKey = getKey(key)
        return sharedPreferences.getString(prefKey, "")
    }

    @Synchronized
    private fun saveString(key: String, value: String?) {
        val prefKey = getKey(key)
        // A null value is written as an empty string, so a cleared value cannot be told apart from
        // one that was never set.
        sharedPreferences.edit().putString(prefKey, value ?: "").apply()
    }

    override fun getUserToken() = getObject<UserToken>(TOKEN)
    override fun setUserToken(value: UserToken?) = saveObject(TOKEN, value)

    /**
     * Gson cannot see the List element type at runtime, so the JSON array is read as
     * Array<CartItemRep> and then copied into a list.
     */
    override fun getCartItems(): List<CartItemRep>? = getObject(CART_ITEMS, Array<CartItemRep>::class.java)?.toList()
    override fun setCartItems(value: List<CartItemRep>?) = saveObject(CART_ITEMS, value)

    /**
     * Falls back to an empty wishlist, so callers never receive null.
     */
    override fun getLocalWishlist() = getObject<WishList>(LOCAL_WISHLIST) ?: WishList(emptyList())
    override fun setLocalWishlist(value: WishList) = saveObject(LOCAL_WISHLIST, value)

    override fun getDiscountCode(): String? = getString(DISCOUNT_CODE)
    override fun setDiscountCode(value: String?) = saveString(DISCOUNT_CODE, value)

    override fun getGiftCard(): GiftCard? {
        return getObject(GIFT_CARD, GiftCard::class.java)
    }
    override fun setGiftCard(value: GiftCard?) = saveObject(GIFT_CARD, value)

    @Synchronized
    override fun logout() {
        // Clears every entry in the default preferences file, not only the prefixed keys, and
        // writes the change asynchronously.
        sharedPreferences.edit().clear().apply()
        CartHelper.clear()
    }
}

private const val TOKEN = "TOKEN"
private const val CART_ITEMS = "productsRep"
private const val LOCAL_WISHLIST = "LOCAL_WISHLIST"
private const val DISCOUNT_CODE = "DISCOUNT_CODE"
private const val GIFT_CARD = "GIFT_CARD"

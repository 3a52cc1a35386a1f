/*
 * Retrofit calls to read a customer's wish list and to add or remove a variant, each answered with
 * a WishListResponse. No key parameter appears here, so the client must be built with
 * createClient's key to send X-Api-Key.
 */
package co.belvirex.base.utils.services

import co.belvirex.base.models.WishListRemoveRequestBody
import co.belvirex.base.models.WishListRequestBody
import co.belvirex.base.models.WishListResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

// Simplistic wish list (base https://tools.simplistic.com/apps_wishlist_api/, key in X-Api-Key)
interface WishListService {
    @GET("wishlist/{customerId}")
    fun getWishList(@Path("customerId") customerId: String): Call<WishListResponse>

    @POST("wishlist/add")
    fun addVariant(@Body body: WishListRequestBody): Call<WishListResponse>

    @POST("wishlist/remove")
    fun removeVariant(@Body body: WishListRemoveRequestBody): Call<WishListResponse>
}

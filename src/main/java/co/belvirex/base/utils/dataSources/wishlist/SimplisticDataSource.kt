/*
 * Keeps the wishlist on the Simplistic service through Retrofit, using the URL and key of the
 * SIMPLISTIC integration. Fetching first asks UserDataSource for the user id, while add and remove
 * take customerId from the caller. Each call builds a new WishListService, and that service is
 * null when the integration is missing. Fetch reports every failure through onError. Add and
 * remove skip the listener when the id is null, the service is null or the request fails.
 */
package co.belvirex.base.utils.dataSources.wishlist

import android.util.Log

import co.belvirex.base.models.WishList
import co.belvirex.base.models.WishListRemoveRequestBody
import co.belvirex.base.models.WishListRequestBody
import co.belvirex.base.models.settings.Integration
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.enums.IntegrationsValues
import co.belvirex.base.utils.helpers.RawIdHelper
import co.belvirex.base.utils.helpers.RetrofitHelper
import co.belvirex.base.utils.helpers.runService
import co.belvirex.base.utils.services.WishListService

import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

/**
 * Wishlist data source backed by the Simplistic integration.
 */
object SimplisticDataSource : WishlistInterface {

    private fun getSimplisticIntegration(): Integration? =
            IntegrationsValues.getIntegration(IntegrationsValues.SIMPLISTIC)

    fun isEnabled(): Boolean = getSimplisticIntegration() != null

    override fun fetchWishlist(success: (WishList?) -> Unit, onError: (Throwable?) -> Unit) {
        // The first lambda handles a failed id lookup; the second gets the id, which may be null.
        UserDataSource.getUserId({
            onError(Throwable("Error fetching simplistic wishlist"))
        }, {
            it?.let { customerId ->
                val service = createWishListService()
                val call = service?.getWishList(customerId)
                // The call is null when createWishListService returned null or getWishList
                // returned null.
                if (call != null) {
                    call.runService({
                        success(it.wishList)
                    }, {
                        onError(it)
                    })
                } else {
                    onError(Throwable("Error fetching simplistic wishlist"))
                }
            } ?: onError(Throwable("Error fetching simplistic wishlist"))
        })
    }

    override fun addItemToWishlist(
        customerId: String?,
        variant: Storefront.ProductVariant,
        product: Storefront.Product,
        listener: ((WishList?) -> Unit)?
    ) {
        // With a null id no request is sent and the listener is never called.
        customerId?.let { id ->
            val requestBody = WishListRequestBody(
                id,
                RawIdHelper.rawId(product),
                RawIdHelper.rawId(variant),
                product.handle
            )

            val service = createWishListService()
            if (service != null) {
                val call = service.addVariant(requestBody)
                // Only a success handler is passed, so on failure the listener is not invoked.
                call?.runService({
                    listener?.invoke(it.wishList)
                })
            }
        }
    }

    override fun removeVariantFromWishList(
        customerId: String?,
        variant: Storefront.ProductVariant,
        listener: ((WishList?) -> Unit)?
    ) {
        // As in addItemToWishlist, a null id sends nothing and leaves the listener uncalled.
        customerId?.let { id ->
            val requestBody = WishListRemoveRequestBody(id, RawIdHelper.rawId(variant))
            val service = createWishListService()
            if (service != null) {
                val call = service.removeVariant(requestBody)
                call?.runService({
                    listener?.invoke(it.wishList)
                })
            }
        }
    }

    /**
     * Returns null when the integration is absent or when createClient returns null.
     */
    private fun createWishListService(): WishListService? {
        val integration = getSimplisticIntegration() ?: return null
        return RetrofitHelper.createClient(
            IntegrationsValues.SIMPLISTIC.url,
            integration.key
        )?.create(WishListService::class.java)
    }

    /**
     * Inside fetchWishlist the name onError refers to the parameter, not to this method.
     */
    private fun onError(graphError: GraphError) {
        Log.e("WishListDataSource", graphError.localizedMessage, graphError)
    }
}

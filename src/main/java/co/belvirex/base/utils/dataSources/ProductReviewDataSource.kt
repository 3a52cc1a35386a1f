/*
 * Fetches a product's reviews from one of two review services and maps either JSON shape into
 * ProductReview and Review. Keys are re-read on each call. Yotpo is used whenever it has a key,
 * and Stamped only when Yotpo has none. Through runService, success fires only for a successful
 * response with a body; every other outcome goes to the shared logging handler.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.ProductReview
import co.belvirex.base.models.Review
import co.belvirex.base.utils.Logger
import co.belvirex.base.utils.enums.IntegrationsValues
import co.belvirex.base.utils.helpers.RetrofitHelper
import co.belvirex.base.utils.helpers.runService
import co.belvirex.base.utils.services.StampedService
import co.belvirex.base.utils.services.YotpoService

/**
 * Reviews from Yotpo, or from Stamped when only that integration is configured. Integrations are
 * read on every call.
 */
object ProductReviewDataSource : ProductReviewDataSourceInterface {

    /**
     * Null when the integration is missing or has no key; both cases count as not configured.
     */
    private fun yotpoKey() = IntegrationsValues.getIntegration(IntegrationsValues.YOTPO)?.key
    private fun stampedKey() = IntegrationsValues.getIntegration(IntegrationsValues.STAMPED)?.key

    override fun isProductReviewEnabled(): Boolean = yotpoKey() != null || stampedKey() != null

    override fun fetchProductReview(productId: String, success: (ProductReview) -> Unit) {
        val onError: (Throwable) -> Unit = { Logger.logError("ProductReview", it.localizedMessage, it) }
        // A null client stops this chain silently, and Stamped is still skipped because of the
        // return below.
        yotpoKey()?.let { key ->
            RetrofitHelper.createClient(IntegrationsValues.YOTPO.url)
                ?.create(YotpoService::class.java)
                ?.getReviews(key, productId)
                ?.runService({ body ->
                    val response = body.response
                    // Missing summary fields become 0 and 0f and a missing list becomes empty, so
                    // a partial body still yields a result.
                    success(ProductReview(
                        response?.bottomline?.totalReview ?: 0,
                        response?.bottomline?.averageScore ?: 0f,
                        response?.reviews.orEmpty().map {
                            Review(it.user?.displayName.orEmpty(), it.title.orEmpty(), it.content.orEmpty(), it.score, it.verifiedBuyer)
                        }
                    ))
                }, onError)
            // Without this return, a shop with both keys would get two requests and two success
            // calls.
            return
        }
        stampedKey()?.let { key ->
            RetrofitHelper.createClient(IntegrationsValues.STAMPED.url)
                ?.create(StampedService::class.java)
                ?.getReviews(productId, key)
                ?.runService({ body ->
                    success(ProductReview(
                        body.total,
                        body.rating,
                        body.data.orEmpty().map {
                            Review(it.author.orEmpty(), it.reviewTitle.orEmpty(), it.reviewMessage.orEmpty(), it.reviewRating, it.verified)
                        }
                    ))
                }, onError)
        }
    }
}

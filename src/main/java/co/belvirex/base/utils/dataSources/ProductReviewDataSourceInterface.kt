package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.ProductReview

interface ProductReviewDataSourceInterface {
    fun isProductReviewEnabled(): Boolean
    /**
     * productId is the raw numeric product id. Failures are logged and success is not called.
     */
    fun fetchProductReview(productId: String, success: (ProductReview) -> Unit)
}

/*
 * Backs a product detail screen: it either fetches a product by handle or id, or takes one passed
 * in, then picks a variant and exposes product, variant, stock, wish list, login and review state
 * through LiveData fields the screen observes. onCreate starts one of these paths, and a fetched
 * product comes back through onProductSuccess, which reruns variant selection and the review and
 * wish list checks once productLiveData holds it. variantSelected sets the variant, sold-out flag
 * and index, then checks the wish list. Cart, wish list and review actions read the current
 * product and variant from these fields.
 */
package co.belvirex.app.productdetails

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import co.belvirex.app.productdetails.utils.models.ProductWithReview
import co.belvirex.base.models.ProductReview
import co.belvirex.base.models.Review
import co.belvirex.base.models.WishList
import co.belvirex.base.models.app.CartItem
import co.belvirex.base.models.user.isExpired
import co.belvirex.base.utils.dataSources.ProductReviewDataSource
import co.belvirex.base.utils.dataSources.ProductReviewDataSourceInterface
import co.belvirex.base.utils.dataSources.ProductsDataSourceInterface
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.UserDataSourceInterface
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSource
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSourceInterface
import co.belvirex.base.utils.extensions.variantsObjects
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.PreferencesHelperInterface
import co.belvirex.base.utils.helpers.RawIdHelper
import co.belvirex.base.utils.helpers.RawIdHelperInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent
import co.belvirex.base.utils.helpers.safeLet
import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

/**
 * Each collaborator defaults to a shared object, so the screen can build this with no arguments
 * while other implementations of the interfaces can still be passed in.
 */
class ProductDetailsViewModel(
    private val productsDataSource: ProductsDataSourceInterface = ShopifyProductsDataSource,
    private val userDataSource: UserDataSourceInterface = UserDataSource,
    private val wishListDataSource: WishListDataSourceInterface = WishListDataSource,
    private val productReviewDataSource: ProductReviewDataSourceInterface = ProductReviewDataSource,
    private val rawIdHelper: RawIdHelperInterface = RawIdHelper,
    private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper
) : ViewModel() {

    val productLiveData = MutableLiveData<Storefront.Product>()
    val progressLiveData = MutableLiveData<Boolean>()
    val soldOutLiveData = MutableLiveData<Boolean>()
    val showFavorite = MutableLiveData<Boolean>()
    val isInWishList = MutableLiveData<Boolean>()
    val wishListLiveData = MutableLiveData<WishList>()
    val selectedVariantIndexLiveData = MutableLiveData<Int>()
    val selectedVariantLiveData = MutableLiveData<Storefront.ProductVariant>()
    val loggedInLiveData = MutableLiveData<Boolean>()
    val productReviewLiveData = MutableLiveData<ProductReview>()
    val usersReviewsLiveData = MutableLiveData<List<Review>>()
    val errorLiveData = MutableLiveData<GraphError>()
    /**
     * One-shot events, set only by viewAllReviews and descriptionClicked, carry the data for
     * opening all reviews or the full description.
     */
    val productWithReviewSingleEvent = SingleLiveEvent<ProductWithReview>()
    val productDescriptionSingleEvent = SingleLiveEvent<String>()

    fun onCreate(
        product: Storefront.Product?,
        variantId: String?,
        productHandle: String?,
        productId: String?
    ) {
        // A handle wins over an id, and the passed product and variantId are used only when both
        // are null; on the fetch paths variantId is dropped, because onProductSuccess passes null.
        when {
            productHandle != null -> fetchProductWithHandle(productHandle)
            productId != null -> fetchProductWithId(productId)
            else -> checkSelectedVariant(product, variantId)
        }
        // On the fetch paths productLiveData is usually still empty here, so the review fetch is
        // skipped now and runs again from onProductSuccess.
        verifyIntegrations()
    }

    fun variantSelected(selectedVariantIndex: Int) {
        // A missing product or an index outside the variants list leaves the variant and sold-out
        // state unchanged, but the index is still posted below.
        productLiveData.value?.variantsObjects?.getOrNull(selectedVariantIndex)?.let { selectedVariant ->
            // Set synchronously, so verifyWish below reads the new variant
            selectedVariantLiveData.value = selectedVariant
            soldOutLiveData.postValue(!selectedVariant.availableForSale)
            verifyWish()
        }
        selectedVariantIndexLiveData.postValue(selectedVariantIndex)
    }

    fun addVariantToWishList() {
        // Needs both a loaded product and a selected variant; the user id is resolved first, a
        // failure goes to errorLiveData, and the returned wish list is posted.
        safeLet(productLiveData.value, selectedVariantLiveData.value) { product, variant ->
            userDataSource.getUserId(this::onError) { customerId ->
                wishListDataSource.addItemToWishList(customerId, variant, product, wishListLiveData::postValue)
            }
        }
    }

    fun viewAllReviews() {
        safeLet(productLiveData.value, productReviewLiveData.value) { product, productReview ->
            productWithReviewSingleEvent.postValue(ProductWithReview(product, productReview))
        }
    }

    /**
     * Uses the index passed in rather than selectedVariantLiveData; an index with no variant adds
     * nothing to the cart.
     */
    fun addProduct(selectedVariantIndex: Int) {
        productLiveData.value?.let { product ->
            product.variantsObjects?.getOrNull(selectedVariantIndex)?.let {
                CartHelper.addProduct(CartItem(product, it))
            }
        }
    }

    fun descriptionClicked() {
        productLiveData.value?.descriptionHtml?.let {
            // Set with value rather than postValue, so this must be called on the main thread.
            productDescriptionSingleEvent.value = it
        }
    }

    fun removeVariantFromWishList() {
        // Unlike adding, removal needs only the selected variant, not the product.
        selectedVariantLiveData.value?.let {
            userDataSource.getUserId(this::onError) { customerId ->
                wishListDataSource.removeVariantFromWishList(customerId, it, wishListLiveData::postValue)
            }
        }
    }

    private fun fetchProductWithId(productId: String) {
        // Progress is turned off again in both onProductSuccess and onProductFailure.
        progressLiveData.postValue(true)
        productsDataSource.findProductById(productId, this::onProductSuccess, this::onProductFailure)
    }

    private fun fetchProductWithHandle(productHandle: String) {
        progressLiveData.postValue(true)
        productsDataSource.findProductByHandle(productHandle, this::onProductSuccess, this::onProductFailure)
    }

    private fun onProductSuccess(product: Storefront.Product?) {
        progressLiveData.postValue(false)
        // As for a product passed in: the first variant (price, sold out, wish list), then reviews.
        checkSelectedVariant(product, null)
        verifyIntegrations()
    }

    private fun onProductFailure(graphError: GraphError) {
        progressLiveData.postValue(false)
        onError(graphError)
    }


    private fun checkSelectedVariant(product: Storefront.Product?, variantId: String?) {
        // Set synchronously so variantSelected, which reads productLiveData.value, sees this
        // product.
        productLiveData.value = product
        // variantId is the wish list's raw id; falls back to the first variant when none matches
        val index = if (variantId != null) {
            // Example: if the raw id matches the third variant, the index is 2; with no match,
            // indexOfFirst gives -1, takeIf turns it to null and variant 0 is selected.
            product?.variantsObjects?.indexOfFirst { rawIdHelper.rawId(it) == variantId }?.takeIf { it >= 0 }
        } else null
        variantSelected(index ?: 0)
    }

    private fun verifyIntegrations() {
        if (productReviewDataSource.isProductReviewEnabled()) {
            productLiveData.value?.let { product ->
                productReviewDataSource.fetchProductReview(rawIdHelper.rawId(product)) { productReview ->
                    if (productReview.total > 0) {
                        productReviewLiveData.postValue(productReview)
                        usersReviewsLiveData.postValue(productReview.reviews)
                    }
                }
            }
        }

        if (wishListDataSource.isWishListEnabled()) {
            // Logged in means the stored user token is not expired.
            loggedInLiveData.postValue(!preferencesHelper.getUserToken().isExpired())
            showFavorite.postValue(true)
        }
    }

    private fun verifyWish() {
        if (wishListDataSource.isWishListEnabled()) {
            // The membership check runs only when both the product and the selected variant are
            // present, using their raw ids, and its answer is posted to isInWishList.
            safeLet(
                productLiveData.value?.let { rawIdHelper.rawId(it) },
                selectedVariantLiveData.value?.let { rawIdHelper.rawId(it) }
            ) { productId, variantId ->
                wishListDataSource.checkInList(productId, variantId, isInWishList::postValue)
            }
        }
    }

    private fun onError(graphError: GraphError) {
        // Failures from both the user id lookup and the product fetch end up here.
        errorLiveData.postValue(graphError)
    }
}

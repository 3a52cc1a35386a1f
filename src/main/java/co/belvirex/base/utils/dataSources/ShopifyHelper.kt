/*
 * Holds one shared Storefront GraphClient and wraps its queries and mutations, so callers get
 * results through success and failure callbacks posted to the main thread. checkForClient or
 * setupClient must run first: while client is null, every call method returns null and no callback
 * fires. Shipping-rate and order lookups poll through a RetryHandler until the checkout reports
 * what they wait for. The Android Pay path stores its PayCart and GoogleApiClient in fields that
 * requestFullWallet and updatePayCartShipping later reuse, so androidPayCheckout has to run before
 * them.
 */
package co.belvirex.base.utils.dataSources

import android.content.Context
import android.os.Handler
import android.os.Looper
import co.belvirex.app.BuildConfig
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.getProducts
import co.belvirex.base.utils.helpers.safeLet
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.shopify.buy3.GraphCall
import com.shopify.buy3.GraphClient
import com.shopify.buy3.GraphError
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.HttpCachePolicy
import com.shopify.buy3.MutationGraphCall
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.Checkout
import com.shopify.buy3.Storefront.Mutation
import com.shopify.buy3.Storefront.MutationQuery
import com.shopify.buy3.Storefront.Order
import com.shopify.buy3.Storefront.QueryRoot
import com.shopify.buy3.Storefront.QueryRootQuery
import com.shopify.buy3.Storefront.Shop
import com.shopify.buy3.pay.PayCart
import com.shopify.buy3.pay.PayHelper
import com.shopify.graphql.support.ID
import java.util.concurrent.TimeUnit

object ShopifyHelper: ShopifyHelperInterface {

    /**
     * Null when the app configuration or store is missing; otherwise it is the store name plus
     * ".myshopify.com", the same domain that setupClient passes to the builder.
     */
    val shopifyDomain: String? get() { return BelvirexConfiguration.app?.shopifyStore?.let { "$it.myshopify.com" } }
    internal var client: GraphClient? = null
    private var googleApiClient: GoogleApiClient? = null
    var payCart: PayCart? = null
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Builds a client only when none exists; after fetchShippingRates clears the client on
     * failure, this is what creates a fresh one.
     */
    fun checkForClient(context: Context){
        if (client == null){
            setupClient(context)
        }
    }

    /**
     * Replaces any existing client unconditionally; when the app configuration is null, the client
     * is left as it was.
     */
    fun setupClient(context:Context) {
        BelvirexConfiguration.app?.run {
            safeLet(shopifyStore, shopifyApiKey) { store, apiKey ->
                client = GraphClient.builder(context).shopDomain("$store.myshopify.com").accessToken(apiKey).build()

            }
        }

    }

    fun fetchShippingRates(
        checkoutID: ID, success: (Checkout) -> Unit, failure:(GraphError) -> Unit): QueryGraphCall? {

        // Delays start at 500 ms and grow by 1.2x (500, 600, 720 ms…), for up to 30 attempts;
        // every error also counts as a reason to retry.
        val retryHandler = RetryHandler.exponentialBackoff(500, TimeUnit.MILLISECONDS, 1.2f)
            .whenResponse<QueryRoot> {
                // keep polling until the shipping rates are ready
                val rates = (it.data()?.node as? Checkout)?.availableShippingRates
                (rates == null) || !rates.ready
            }
            .maxCount(30)
            .whenError { true }
            .build()

        val query = shippingRatesQuery(checkoutID)

        // Goes through the NETWORK_ONLY overload, so each poll reaches the server rather than
        // reusing a cached "not ready" answer.
        return observableCallWithRetry(query, retryHandler, {
            success(it.node as Checkout)
        }, {
            // Once the retries are spent: clearing the client makes the next checkForClient build
            // a new one.
            client = null
            failure(it)
        })

    }

    /**
     * Asks for at most the first 50 orders; a null customer or null order list yields an empty
     * list rather than a failure.
     */
    override fun fetchMyOrders(customerAccessToken: String, success: (List<Order>) -> Unit, failure:(GraphError) -> Unit): QueryGraphCall? {
        val query = myOrdersQuery(customerAccessToken)
        return observableCall(query, { success(it.customer?.orders?.edges?.map { it.node } ?: listOf()) }, failure)
    }

    fun fetchShop(success: (Shop) -> Unit, failure:(GraphError) -> Unit) : QueryGraphCall? {
        // Only the fields selected here are filled in on the Shop handed to success; reading any
        // other field of it is not covered by this query.
        val query = Storefront.query {
            it.shop { it ->
                it.name()
                it.paymentSettings { it ->
                    it.currencyCode()
                    it.countryCode()
                    it.acceptedCardBrands()
                }
                it.billingAddress { it ->
                    it.address1()
                    it.address2()
                    it.city()
                    it.company()
                    it.country()
                    it.firstName()
                    it.lastName()
                    it.name()
                    it.phone()
                    it.province()
                    it.zip()
                }

            }
        }

        return observableCall(query, {success(it.shop)}, failure)
    }

    /**
     * Merchant name and country code come from BelvirexConfiguration.shop and fall back to empty
     * strings when it is null; each product of the checkout becomes one line item.
     */
    override fun androidPayCheckout(context: Context, checkout: Checkout): PayCart? {
        payCart = PayCart.builder()
                .merchantName(BelvirexConfiguration.shop?.name ?: "")
                .currencyCode(checkout.currencyCode.name)
                .shippingAddressRequired(checkout.requiresShipping)
                .countryCode(BelvirexConfiguration.shop?.paymentSettings?.countryCode?.name ?: "")

                .apply { checkout.getProducts().forEach{
                    this.addLineItem(it.title, it.quantity, it.variant.price)
                }}

                .subtotal(checkout.subtotalPrice)
                .totalPrice(checkout.totalPrice)
                .taxPrice(checkout.totalTax)
                .build()

        // The BuildConfig flag picks the test or production wallet environment; the same client is
        // stored for requestFullWallet.
        val environment = if (BuildConfig.IS_ANDROID_PAY_TEST) WalletConstants.ENVIRONMENT_TEST else WalletConstants.ENVIRONMENT_PRODUCTION
        googleApiClient = GoogleApiClient.Builder(context)
                .addApi(Wallet.API,
                        Wallet.WalletOptions.Builder()
                                .setEnvironment(environment)
                                .setTheme(0).build())
                .build()
        googleApiClient?.connect()

        // The payCart and googleApiClient stored just above are the ones that requestFullWallet
        // and updatePayCartShipping later read.
        PayHelper.requestMaskedWallet(googleApiClient, payCart, "")

        return payCart
    }

    /**
     * Depends on androidPayCheckout having run first, because before that both googleApiClient and
     * payCart are null.
     */
    fun requestFullWallet(maskedWallet: MaskedWallet?){
        PayHelper.requestFullWallet(googleApiClient, payCart, maskedWallet)
    }

    /**
     * Rebuilds the stored cart with the checkout's shipping line price and refreshed totals;
     * nothing changes when either the checkout or payCart is null.
     */
    fun updatePayCartShipping(checkout: Checkout?){
        checkout?.run {
            payCart = payCart?.toBuilder()
                    ?.shippingPrice(shippingLine.price)
                    ?.totalPrice(totalPrice)
                    ?.taxPrice(totalTax)
                    ?.subtotal(subtotalPrice)
                    ?.build()
        }
    }

    /**
     * Selects the ready flag together with the rates, because the retry predicate in
     * fetchShippingRates decides whether to poll again from that flag.
     */
    private fun shippingRatesQuery(checkoutID: ID) = Storefront.query {
        it.node(checkoutID) {
            it.onCheckout {
                it.fetchAvailableShippingRates{
                    it.ready()
                    it.shippingRates{
                        it.handle()
                        it.price()
                        it.title()
                    }
                }
            }
        }
    }

    private fun myOrdersQuery(customerAccessToken: String) = Storefront.query {
        it.customer(customerAccessToken) {
            it.orders({ args -> args.first(50) }) {
                it.edges { it.node { it.orderNumber().processedAt().totalPrice().statusUrl() } }
            }
        }
    }

    /**
     * Both callbacks are posted to mainHandler, so they run on the main thread; a response whose
     * data is null calls neither of them.
     */
    fun observableCall(query: QueryRootQuery, success: (QueryRoot) -> Unit, failure:(GraphError) -> Unit): QueryGraphCall? {
        val call = client?.queryGraph(query)
        call?.enqueue(object : GraphCall.Callback<QueryRoot> {
            override fun onFailure(error: GraphError) {
                mainHandler.post {
                    failure(error)
                }
            }

            override fun onResponse(response: GraphResponse<QueryRoot>) {
                response.data()?.let {
                    mainHandler.post {
                        success(it)
                    }
                }
            }

        })
        return call
    }

    /**
     * Same callback contract as observableCall, but for mutations: it returns null and calls
     * nothing when the client is null.
     */
    fun mutationObservableCall(query: MutationQuery, success: (Mutation) -> Unit, failure: (GraphError) -> Unit): MutationGraphCall? {
        val call = client?.mutateGraph(query)
        call?.enqueue(object : GraphCall.Callback<Mutation> {
            override fun onFailure(error: GraphError) {
                mainHandler.post {
                    failure(error)
                }
            }

            override fun onResponse(response: GraphResponse<Mutation>) {
                response.data()?.let {
                    mainHandler.post {
                        success(it)
                    }
                }
            }
        })
        return call
    }

    /**
     * NETWORK_ONLY keeps each retry from being answered by the HTTP cache; the retryHandler passed
     * to enqueue decides which responses are repeated.
     */
    fun observableCallWithRetry(query: QueryRootQuery, retryHandler: RetryHandler, success: (QueryRoot) -> Unit, failure: (GraphError) -> Unit): QueryGraphCall? {
        val call = client?.queryGraph(query)?.cachePolicy(HttpCachePolicy.NETWORK_ONLY)
        call?.enqueue(object: GraphCall.Callback<QueryRoot> {
            override fun onFailure(error: GraphError) {
                mainHandler.post {
                    failure(error)
                }
            }

            override fun onResponse(response: GraphResponse<QueryRoot>) {
                response.data()?.let {
                    mainHandler.post {
                        success(it)
                    }
                }
            }

        }, null, retryHandler)
        return call


    }

    /**
     * The query has to look up a Checkout node that selects its order; any other result keeps it
     * retrying until the 30 attempts are spent.
     */
    fun observableCallWithRetry(query: QueryRootQuery, success: (QueryRoot) -> Unit, failure: (GraphError) -> Unit): QueryGraphCall? {
        // Delays start at 5 s and grow by 1.2x (5, 6, 7.2 s…), up to 30 attempts. A retry happens
        // while the checkout has no order.
        val retryHandler = RetryHandler.exponentialBackoff(5, TimeUnit.SECONDS, 1.2f)
                .whenResponse<QueryRoot> {
                    // When the node is not a Checkout, the safe cast gives null, so that response
                    // also counts as not done.
                    return@whenResponse (it.data()?.node as? Checkout)?.order == null
                }
                .maxCount(30)
                .build()

        return observableCallWithRetry(query, retryHandler, success, failure)
    }
}

/*
 * Wraps Shopify Storefront GraphQL calls for customer accounts: creating a customer, exchanging an
 * email and password for an access token, and looking up the customer that a token belongs to.
 * Each public method builds a mutation or query and hands it to ShopifyHelper with a result
 * callback and an error callback, then reports through the caller's lambdas. getUserId and
 * getUserEmail read the token saved in preferences. They answer null without a network call when
 * it has expired, and otherwise go through fetchCustomer. Results arrive only through callbacks,
 * never as return values.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.user.UserToken
import co.belvirex.base.models.user.isExpired
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.RawIdHelper
import co.belvirex.base.utils.helpers.safeLet

import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront

import org.joda.time.DateTime

object UserDataSource : UserDataSourceInterface {

    /**
     * This is read from preferences on every access, so a token saved or cleared elsewhere is seen
     * by the next call.
     */
    private val userToken: UserToken?
        get() = PreferencesHelper.getUserToken()

    override fun createCustomer(firstName: String,
                       lastName: String,
                       email: String,
                       password: String,
                       success: (Storefront.Customer) -> Unit,
                       failure: (String) -> Unit) {
        val input = Storefront.CustomerCreateInput(email, password)
                .setFirstName(firstName)
                .setLastName(lastName)

        ShopifyHelper.mutationObservableCall(Storefront.mutation { mutation ->
            mutation
                    .customerCreate(input) { payload ->
                        payload.customer {
                            query ->
                            query.id().email().firstName().lastName()
                        }
                        payload.userErrors { query -> query.field().message() }
                    }
        }, {
            // If the payload holds neither a customer nor any user error, neither success nor
            // failure is called.
            it.customerCreate?.let {

                it.customer?.let { customer ->
                    success(customer)
                } ?: run {
                    // Only the first user error is reported, and any others are dropped.
                    it.userErrors?.firstOrNull()?.let {
                        failure(it.message)
                    }
                }

            }
        },{
            // Transport or GraphQL errors from the helper come here as a throwable, and only its
            // localized message is passed on.
            failure(it.localizedMessage)
        })
    }


    override fun authenticateUser(email: String,
                         password: String,
                         success: (String, DateTime) -> Unit,
                         failure: (String) -> Unit) {
        val input = Storefront.CustomerAccessTokenCreateInput(email, password)

        ShopifyHelper.mutationObservableCall(Storefront.mutation { mutation ->
            mutation
                    .customerAccessTokenCreate(input) { query ->
                        query
                                .customerAccessToken { accessToken -> accessToken.accessToken().expiresAt() }
                                .userErrors { userErrors -> userErrors.field().message() }
                    }
        }, {
            // Success needs both the token string and its expiry date; if either is missing, the
            // first user error, if there is one, goes to failure.
            safeLet(it.customerAccessTokenCreate?.customerAccessToken?.accessToken,
                    it.customerAccessTokenCreate?.customerAccessToken?.expiresAt) { token, expiry ->
                success(token, expiry)
            } ?: run {
                it.customerAccessTokenCreate?.userErrors?.firstOrNull()?.let {
                    failure(it.message)
                }
            }
        },{
            failure(it.localizedMessage)
        })
    }

    override fun fetchCustomer(token: String, success: (Storefront.Customer?) -> Unit, failure: (GraphError) -> Unit) {
        ShopifyHelper.observableCall(
                queryForCustomer(token),
                { success(it.customer) },
                failure
        )
    }

    override fun getUserId(onError: ((GraphError) -> Unit)?, action: (String?) -> Unit) {
        if (userToken.isExpired()) {
            action(null)
            return
        }

        // If a null token gets past the expiry check, this block is skipped and action is not
        // invoked.
        userToken?.let {
            fetchCustomer(it.token, {
                // A token the Storefront no longer knows gives a null customer, passed on as null.
                action(it?.let { RawIdHelper.rawId(it) })
            }, {
                // When onError is null, lookup errors are silently dropped.
                onError?.invoke(it)
            })
        }
    }

    /**
     * Unlike getUserId, onError is required and passed straight into fetchCustomer.
     */
    override fun getUserEmail(onError: (GraphError) -> Unit, action: (String?) -> Unit) {
        if (userToken.isExpired()) {
            action(null)
            return
        }

        userToken?.let {
            fetchCustomer(it.token, {
                action(it?.email)
            }, onError)
        }

    }

    private fun queryForCustomer(token: String)
            : Storefront.QueryRootQuery {
        return Storefront.query { queryRoot ->
            queryRoot.customer(token) { query ->
                query
                        .email()
                        .id()
                        .displayName()
                        .firstName()
                        .lastName()
                        .addresses({ it.first(2).reverse(true) }, {
                            // At most two addresses are requested, in reversed order, and
                            // hasNextPage tells whether the customer has more than that.
                            it.pageInfo { it.hasNextPage() }
                                    .edges { it.node { it.address1().address2().city().countryCode().country().province().provinceCode().zip() } }
                        })
            }
        }
    }
}

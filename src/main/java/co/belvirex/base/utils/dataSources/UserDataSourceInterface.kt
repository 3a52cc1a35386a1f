/*
 * Declares the user-account operations a data source must offer: sign-in, sign-up, customer fetch,
 * and reading the email or id. Results come back through callbacks; sign-in and sign-up report
 * failures as strings, the others as GraphError.
 */
package co.belvirex.base.utils.dataSources

import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront
import org.joda.time.DateTime

interface UserDataSourceInterface {

    fun authenticateUser(
        email: String,
        password: String,
        success: (token: String, expiresAt: DateTime) -> Unit,
        failure: (error: String) -> Unit
    )

    fun createCustomer(
        firstName: String,
        lastName: String,
        email: String,
        password: String,
        success: (customer: Storefront.Customer) -> Unit,
        failure: (error: String) -> Unit
    )

    fun fetchCustomer(
        token: String,
        success: (customer: Storefront.Customer?) -> Unit,
        failure: (error: GraphError) -> Unit
    )

    fun getUserEmail(
        onError: (error: GraphError) -> Unit,
        action: (email: String?) -> Unit
    )

    /**
     * Unlike in getUserEmail, onError may be omitted here; action stays last so it can be passed
     * as a trailing lambda.
     */
    fun getUserId(
        onError: ((error: GraphError) -> Unit)? = null,
        action: (id: String?) -> Unit
    )
}

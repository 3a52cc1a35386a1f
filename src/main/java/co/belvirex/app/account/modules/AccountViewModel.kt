/*
 * Drives the account screen: it switches between sign-up and login forms, validates input, creates
 * or authenticates a user, and reports session state through LiveData that the UI observes.
 * Sign-up validates the fields, creates the customer, then authenticates with the same
 * credentials. Both sign-up and login finish in onUserTokenReceived, which stores the token and
 * republishes the session, or in accessFailure. One-time UI actions such as hiding the keyboard or
 * navigating go through SingleLiveEvent, so they fire once rather than again on every re-observe.
 */
package co.belvirex.app.account.modules

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import co.belvirex.app.account.utils.ValidationHelper
import co.belvirex.app.account.utils.ValidationHelperInterface
import co.belvirex.base.models.user.UserToken
import co.belvirex.base.models.user.isExpired
import co.belvirex.base.utils.dataSources.UserDataSource
import co.belvirex.base.utils.dataSources.UserDataSourceInterface
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSource
import co.belvirex.base.utils.dataSources.wishlist.WishListDataSourceInterface
import co.belvirex.base.utils.extensions.getAsString
import co.belvirex.base.utils.helpers.PreferencesHelper
import co.belvirex.base.utils.helpers.PreferencesHelperInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent
import org.joda.time.DateTime

/**
 * Default arguments point at singleton objects, while callers can pass other implementations of
 * the interfaces.
 */
class AccountViewModel(
        private val wishListDataSource: WishListDataSourceInterface = WishListDataSource,
        private val userDataSource: UserDataSourceInterface = UserDataSource,
        private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper,
        private val validationHelper: ValidationHelperInterface = ValidationHelper
) : ViewModel() {

    var isLoggedLiveData = MutableLiveData<Boolean>()
    var loadingLiveData = MutableLiveData<Boolean>()
    var errorMessageResourceLiveData = MutableLiveData<Int?>()
    var errorMessageLiveData = MutableLiveData<String?>()
    var isSignUpLiveData = MutableLiveData<Boolean>()

    val ordersClickedSingleEvent = SingleLiveEvent<Unit>()
    val showLoginSingleEvent = SingleLiveEvent<Unit>()
    val hideKeyboardSingleEvent = SingleLiveEvent<Unit>()

    /**
     * setValue applies the defaults synchronously, so the first observer already sees loading off
     * and no errors.
     */
    init {
        loadingLiveData.value = false
        errorMessageResourceLiveData.value = null
        errorMessageLiveData.value = null
        // LoginFragment shows the sign-up form first.
        isSignUpLiveData.value = true
    }

    fun onCreated() {
        errorMessageResourceLiveData.postValue(null)
        errorMessageLiveData.postValue(null)

        checkSession()
    }

    fun onSwapClicked() {
        // A null value counts as false, so the first toggle from an unset state yields true.
        isSignUpLiveData.postValue(!(isSignUpLiveData.value ?: false))
    }

    fun signupClicked(name: String, email: String, password: String) {
        hideKeyboardSingleEvent.call()

        if (!validateFields(email, password, name)) return
        createUser(name, email, password)
    }

    fun onLoginClicked(email: String, password: String) {
        hideKeyboardSingleEvent.call()

        if (!validateFields(email, password)) return
        authenticateUser(email, password)
    }

    /**
     * The default argument re-reads the stored token on each call, and the logged-in flag is the
     * negation of isExpired on that possibly null token.
     */
    fun checkSession(userToken: UserToken? = PreferencesHelper.getUserToken()) {
        isLoggedLiveData.postValue(!userToken.isExpired())
    }

    fun logout() {
        PreferencesHelper.logout()
        isLoggedLiveData.postValue(false)
        wishListDataSource.clearData()
    }

    fun ordersClicked() {
        ordersClickedSingleEvent.call()
    }

    fun showLogin() {
        showLoginSingleEvent.call()
    }


    /**
     * A non-null result from the helper is an error string resource id: it is published and the
     * method returns false. A null result means the fields are valid.
     */
    private fun validateFields(email: String, password: String, name: String? = null): Boolean {
        errorMessageResourceLiveData.value = null

        return validationHelper.validateUserFields(email, password, name)?.let {
            errorMessageResourceLiveData.value = it
            return@validateFields false
        } ?: true
    }

    private fun authenticateUser(email: String, password: String) {
        loadingLiveData.value = true
        userDataSource.authenticateUser(email, password, this::onUserTokenReceived, this::accessFailure)
    }

    private fun createUser(name: String, email: String, password: String) {

        loadingLiveData.value = true

        //Explode name into first and last name
        val split = name.split(' ')
        // All words except the last form the first name: "Ana Maria Silva" gives "Ana Maria" and
        // "Silva", while the single word "Ana" gives "" and "Ana".
        val firstName = split.subList(0, split.size - 1).joinToString(" ")
        val lastName = split.last()

        // After the customer is created, the same credentials are authenticated, so sign-up ends
        // on the same token and failure callbacks as login.
        userDataSource.createCustomer(firstName, lastName, email, password, {
            userDataSource.authenticateUser(email, password, this::onUserTokenReceived, this::accessFailure)
        }, this::accessFailure)
    }

    internal fun onUserTokenReceived(token: String, expiration: DateTime) {
        val userToken = UserToken(token, expiration.getAsString())
        preferencesHelper.setUserToken(userToken)

        // Passing the new token directly means the session check does not depend on reading it
        // back from preferences.
        checkSession(userToken)

        loadingLiveData.value = false
    }

    /**
     * Loading is cleared before the message is shown, so the spinner never stays up over an error.
     */
    internal fun accessFailure(error: String) {
        loadingLiveData.value = false
        errorMessageLiveData.value = error
    }
}

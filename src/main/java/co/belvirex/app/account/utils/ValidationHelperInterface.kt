package co.belvirex.app.account.utils

import android.support.annotation.StringRes

interface ValidationHelperInterface {
    /**
     * Returns the message of the first invalid field, or null when all are valid. A null name
     * (login) is not checked.
     */
    @StringRes
    fun validateUserFields(email: String, password: String, name: String?): Int?
}

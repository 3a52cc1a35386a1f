/*
 * Checks the fields in a fixed order and returns the string resource of the first failure, so only
 * one message shows at a time.
 */
package co.belvirex.app.account.utils

import co.belvirex.app.R

object ValidationHelper : ValidationHelperInterface {

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    override fun validateUserFields(email: String, password: String, name: String?): Int? = when {
        email.isBlank() -> R.string.validation_email_empty
        !emailPattern.matches(email.trim()) -> R.string.validation_email_invalid
        password.isEmpty() -> R.string.validation_password_empty
        name != null && name.isBlank() -> R.string.validation_name_empty
        else -> null
    }
}

/*
 * Logs the merchant in to Parse with the typed e-mail and password. On success it opens the admin
 * dashboard, passing the ParseUser in the "parse_user" extra. Empty fields are rejected locally
 * before any network call, and a failed login shows an alert with the server's message or a
 * fallback string.
 */
package co.belvirex.app.admin.onboarding

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import co.belvirex.app.R
import co.belvirex.app.admin.dashboard.AdminDashboardActivity
import co.belvirex.base.utils.extensions.alertDialog
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.visible

import com.parse.ParseUser

import kotlinx.android.synthetic.main.activity_admin_onboarding.*

/**
 * Preview start: the merchant logs in to Parse and is taken to the admin dashboard.
 */
class AdminOnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_onboarding)
        adminLoginButton.setOnClickListener { logIn() }
    }

    private fun logIn() {
        val email = adminEmailEditText.text.toString().trim()
        val password = adminPasswordEditText.text.toString()
        // The e-mail is trimmed but the password is taken as typed, so spaces around it count as
        // part of it.
        if (email.isEmpty() || password.isEmpty()) {
            alertDialog(R.string.error, getString(R.string.admin_login_missing_fields))
            return
        }
        adminProgress.visible()
        // The button is disabled while the request runs so that a second tap cannot start a
        // parallel login; both controls are restored in the callback whatever the result.
        adminLoginButton.isEnabled = false
        ParseUser.logInInBackground(email, password) { user, error ->
            adminProgress.gone()
            adminLoginButton.isEnabled = true
            if (user != null) {
                startActivity(Intent(this, AdminDashboardActivity::class.java).putExtra("parse_user", user))
            } else {
                alertDialog(R.string.error, error?.message ?: getString(R.string.admin_login_failed))
            }
        }
    }
}

/*
 * Fills the account screen with the e-mail the caller passed in the "email" intent extra. Nothing
 * else is loaded or changed here.
 */
package co.belvirex.app.admin.account

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import co.belvirex.app.R

import kotlinx.android.synthetic.main.activity_admin_account.*

/**
 * Shows the merchant's account e-mail.
 */
class AdminAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_account)
        adminAccountEmail.text = intent.getStringExtra("email")
    }
}

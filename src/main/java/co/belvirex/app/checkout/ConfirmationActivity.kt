/*
 * Shows the order confirmation text and closes the screen when the done button is tapped.
 */
package co.belvirex.app.checkout

import android.os.Bundle

import co.belvirex.app.R
import co.belvirex.base.modules.BaseActivity

import kotlinx.android.synthetic.main.activity_confirmation.*

/**
 * Shown after a completed payment; the "email" extra may be null.
 */
class ConfirmationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation)
        setSupportActionBar(toolbar)
        setTitle(R.string.order_confirmed)

        val email = intent.getStringExtra("email")
        // A null or whitespace-only e-mail gives the generic message; any other value is formatted
        // into the e-mail variant of the message.
        confirmationMessage.text = if (email.isNullOrBlank()) getString(R.string.order_confirmation_message)
        else getString(R.string.order_confirmation_message_email, email)
        confirmationDone.setOnClickListener { finish() }
    }
}

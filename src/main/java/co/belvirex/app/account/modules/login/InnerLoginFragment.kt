/*
 * Shows the email-and-password login form and passes a button press to the AccountViewModel shared
 * by the host activity. onViewCreated fetches that view model before setupView runs, so the click
 * listener and the button tint are wired only once the layout exists.
 */
package co.belvirex.app.account.modules.login

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.asColor
import kotlinx.android.synthetic.main.fragment_inner_login.view.*

class InnerLoginFragment: BaseFragment() {

    // Null when the host activity is not an AppCompatActivity, in which case login clicks do
    // nothing.
    private var viewModel: AccountViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inner_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so the login, signup and container fragments
        // all work with one AccountViewModel instance.
        viewModel = (activity as? AppCompatActivity)?.run {
            ViewModelProviders.of(this).get(AccountViewModel::class.java)
        }

        setupView()
    }

    private fun setupView() {
        view!!.loginButton.setOnClickListener {
            val email = view!!.emailAddressEditText.text.toString()
            val password = view!!.passwordEditText.text.toString()

            viewModel?.onLoginClicked(email, password)
        }

        BelvirexConfiguration.color2?.asColor?.let {
            view!!.loginButton.setBackgroundColor(it)
        }
    }
}

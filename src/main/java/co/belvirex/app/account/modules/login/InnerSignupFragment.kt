/*
 * Shows the signup form (full name, email, password) and passes its values to the activity-shared
 * AccountViewModel when the signup button is pressed. The view model is fetched in onViewCreated
 * before setupView runs, because the listener reads it on each click.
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
import co.belvirex.base.utils.extensions.inflate
import kotlinx.android.synthetic.main.fragment_inner_signup.view.*

class InnerSignupFragment: BaseFragment() {

    private var viewModel: AccountViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return container.inflate(R.layout.fragment_inner_signup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = (activity as? AppCompatActivity)?.run {
            ViewModelProviders.of(this).get(AccountViewModel::class.java)
        }

        setupView()
    }

    private fun setupView() {
        // The field text is read when the button is clicked, so edits made after setup are sent.
        // Empty fields are passed on as empty strings.
        view!!.signupButton.setOnClickListener {
            val fullName = view!!.fullNameEditText.text.toString()
            val email = view!!.emailAddressEditText.text.toString()
            val password = view!!.passwordEditText.text.toString()

            viewModel?.signupClicked(fullName, email, password)
        }

        // The button keeps its layout color unless color2 is set and asColor turns it into a
        // color.
        BelvirexConfiguration.color2?.asColor?.let {
            view!!.signupButton.setBackgroundColor(it)
        }
    }
}

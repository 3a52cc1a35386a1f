/*
 * Hosts either the signup or the login form in containerView and lets the user switch between
 * them. A tap on the action text only notifies the activity-shared AccountViewModel. The view
 * model's isSignUpLiveData then drives setupFragments, which swaps the child fragment and relabels
 * both texts. The signup form is placed first, before any listeners or observers exist.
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
import co.belvirex.base.utils.extensions.setupObserver
import kotlinx.android.synthetic.main.fragment_login.view.*

class LoginFragment : BaseFragment() {

    private var viewModel: AccountViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return container.inflate(R.layout.fragment_login, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = (activity as? AppCompatActivity)?.run {
            ViewModelProviders.of(this).get(AccountViewModel::class.java)
        }

        setupFragments(true)
        setupListeners()
        setupObservers()
        setupView()
    }

    private fun setupView() {
        BelvirexConfiguration.color2?.asColor?.let {
            view!!.fragmentSwapActionTextView.setTextColor(it)
        }
    }

    // For true, it shows InnerSignupFragment with the hint already_have_an_account and the action
    // log_in. For false, it shows InnerLoginFragment with create_a_new_account and sign_up. The
    // action label always names the other form.
    private fun setupFragments(isSignUp: Boolean) {
        val fragment: BaseFragment =
            if (isSignUp) InnerSignupFragment()
            else InnerLoginFragment()

        // replace removes whichever inner fragment is already in containerView, so repeated swaps
        // never stack forms.
        childFragmentManager.beginTransaction()
            .replace(R.id.containerView, fragment).commit()

        view!!.fragmentSwapHintTextView.text = getString(
            when (isSignUp) {
                true -> co.belvirex.app.R.string.already_have_an_account
                false -> co.belvirex.app.R.string.create_a_new_account
            }
        )

        view!!.fragmentSwapActionTextView.text = getString(
            when (isSignUp) {
                true -> co.belvirex.app.R.string.log_in
                false -> co.belvirex.app.R.string.sign_up
            }
        )
    }


    // The lifecycle owner here is the fragment itself. Nothing is observed when viewModel is null.
    private fun setupObservers() =
        viewModel?.run {
            this@LoginFragment.setupObserver(isSignUpLiveData to ::setupFragments)
        }

    private fun setupListeners() {
        view!!.fragmentSwapActionTextView.setOnClickListener {
            viewModel?.onSwapClicked()
        }
    }
}

/*
 * Hosts the account screen: it shows either a login or a my-account child fragment based on an
 * activity-scoped view model, and reflects that model's loading and error state. When the view is
 * created it gets the view model from the hosting activity, calls onCreated, then wires each
 * LiveData to a handler. The sign-up flag sets errorOrigin, which becomes the title of every later
 * error dialog.
 */
package co.belvirex.app.account.modules

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import co.belvirex.app.R
import co.belvirex.app.account.modules.login.LoginFragment
import co.belvirex.app.account.modules.login.R as LoginR
import co.belvirex.app.account.modules.myAccount.MyAccountFragment
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.visible

class AccountFragment: BaseFragment() {

    private var viewModel: AccountViewModel? = null
    /**
     * Title resource for error dialogs; stays the login error until isSignUpLiveData emits true.
     */
    @StringRes
    private var errorOrigin: Int = R.string.login_error

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return container.inflate(LoginR.layout.fragment_account)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provider is keyed on the activity, so the model outlives this fragment's view. If
        // the activity is not an AppCompatActivity, viewModel stays null and no observers are
        // registered.
        viewModel = (activity as? AppCompatActivity)?.let { ViewModelProviders.of(it).get(AccountViewModel::class.java) }
        viewModel?.onCreated()

        setupObservers()
    }

    private fun setupObservers() {
        viewModel?.run {
            setupObserver(isLoggedLiveData to ::isLoggedObserver)
            setupObserver(loadingLiveData to ::showLoadingDialog)
            setupObserver(errorMessageResourceLiveData to ::showErrorDialog)
            setupObserver(errorMessageLiveData to ::showErrorDialog)
            setupObserver(isSignUpLiveData to ::setupOrigin)
        }
    }

    private fun setupOrigin(isSignUp: Boolean) {
        errorOrigin = if(isSignUp) {R.string.sign_up_error} else {R.string.login_error}
    }

    private fun isLoggedObserver(isLogged: Boolean) {
        // Each emission builds a new child fragment, even for a repeated value, and replace leaves
        // only that one in containerView.
        val fragment = if (isLogged) { MyAccountFragment() } else { LoginFragment() }
        childFragmentManager.beginTransaction()
                .replace(LoginR.id.containerView, fragment)
                .commit()
    }

    private fun showLoadingDialog(show: Boolean) {
        // Touches on the window are blocked while loading
        if (show) {
            view!!.findViewById<ProgressBar>(LoginR.id.progressBar).visible()
            // The flag is set on the activity's window, so the whole activity ignores touches
            // until a false emission clears it.
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        } else {
            view!!.findViewById<ProgressBar>(LoginR.id.progressBar).gone()
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        }
    }

    /**
     * Resolves the resource, then delegates, so both error streams end in the same dialog.
     */
    private fun showErrorDialog(messageResource: Int) {
        val message = getString(messageResource)
        showErrorDialog(message)
    }

    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(context)
                .setTitle(errorOrigin)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }
}

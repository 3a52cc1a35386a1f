/*
 * Shows an admin dashboard for the app tied to the ParseUser passed in the intent. onCreate hides
 * the content, starts the app fetch, then wires listeners and observers. The view model reports
 * loading, the app, errors and navigation requests through observable fields. The activity only
 * renders these and starts screens. The content appears once an app has been delivered.
 */
package co.belvirex.app.admin.dashboard

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import co.belvirex.app.R as AppR
import co.belvirex.app.admin.R
import co.belvirex.app.admin.account.AdminAccountActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.base.models.app.App
import co.belvirex.base.utils.extensions.alertDialog
import co.belvirex.base.utils.extensions.getApp
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.setupSingleEventObserver
import co.belvirex.base.utils.extensions.setUrlWithOwner
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.Glide
import com.parse.ParseUser

import kotlinx.android.synthetic.main.activity_admin_dashboard.*

class AdminDashboardActivity : AppCompatActivity() {

    private val viewModel by lazy { ViewModelProviders.of(this).get(AdminDashboardViewModel::class.java) }

    // This is read from the intent on every access, so the launching intent must carry a
    // "parse_user" extra.
    private val parseUser: ParseUser
        get() = intent.getParcelableExtra("parse_user")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_dashboard)

        // The content stays hidden until setupApp makes it visible, so a failed fetch leaves only
        // the refresh spinner and the error dialog.
        scrollView.gone()

        queryApp()
        setupListeners()
        setupObservers()
    }

    private fun setupObservers() {
        setupObserver(viewModel.loadingLiveData to ::toggleLoading)
        setupObserver(viewModel.appLiveData to ::setupApp)
        setupObserver(viewModel.errorLiveData to ::showError)
        setupSingleEventObserver(viewModel.startMainSingleEvent to ::startMain)
        setupSingleEventObserver(viewModel.startAccountSingleEvent to ::startAccount)
    }

    // The account screen is opened with the email of the same ParseUser.
    private fun startAccount() {
        startActivity(Intent(this, AdminAccountActivity::class.java)
                .putExtra("email", parseUser.email))
    }

    private fun showError(error: String) {
        alertDialog(AppR.string.error, error)
    }

    private fun startMain() {
        startActivity(Intent(this, MainActivity::class.java)
                .putExtra("show_exit_preview", true))
    }

    private fun setupApp(app: App) {
        // Glide.with(this) ties the logo load to this activity's lifecycle.
        appLogo.setUrlWithOwner(Glide.with(this), app.appIcon)
        appTitle.text = app.title
        scrollView.visible()
    }

    private fun toggleLoading(isLoading: Boolean) {
        // One spinner serves both the first fetch and pull-to-refresh.
        swipeRefresh.isRefreshing = isLoading
    }

    private fun setupListeners() {
        viewAppCard.setOnClickListener {
            viewModel.loadBlocks()
        }

        // Pull-to-refresh repeats the same fetch that onCreate starts.
        swipeRefresh.setOnRefreshListener {
            queryApp()
        }

        manageAccount.setOnClickListener {
            viewModel.manageAccountClicked()
        }
    }

    private fun queryApp() {
        // The objectId is null when the user has no app, and it is passed on unchanged.
        viewModel.fetchApp(this, parseUser.getApp()?.objectId)
    }
}

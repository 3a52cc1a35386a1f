/*
 * Splash screen that gets a SplashViewModel, subscribes to its events, then asks it to start the
 * application. The view model's events decide whether to open the main screen or the admin
 * onboarding screen, or to show a no-internet toast. Observers are registered before
 * startApplication so that events fired during startup already have a listener.
 */
package co.belvirex.app.splash

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import co.belvirex.app.R
import co.belvirex.app.admin.onboarding.AdminOnboardingActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.setupSingleEventObserver

class SplashActivity : AppCompatActivity() {

    private var viewModel: SplashViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders scopes the view model to this activity, so a configuration change
        // returns the same instance with its retry count kept.
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        setupObservers()

        viewModel?.startApplication(application)
    }

    private fun setupObservers() {
        viewModel?.apply {
            this@SplashActivity.setupSingleEventObserver(
                startMainSingleEvent to ::startMain
            )

            this@SplashActivity.setupSingleEventObserver(
                startAdminSingleEvent to ::startAdmin
            )

            this@SplashActivity.setupObserver(
                noInternetSingleEvent to ::noInternetToast
            )
        }
    }

    private fun startMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the splash from the back stack, so pressing Back does not return to it.
        finish()
    }

    private fun startAdmin() {
        startActivity(Intent(this, AdminOnboardingActivity::class.java))
        finish()
    }

    private fun noInternetToast(ex: Exception) {
        Log.e("fetchApplication", ex.localizedMessage, ex)
        Toast.makeText(
            this,
            R.string.no_internet,
            Toast.LENGTH_LONG
        ).show()
    }
}

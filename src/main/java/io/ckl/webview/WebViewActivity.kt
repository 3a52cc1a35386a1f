/*
 * Shows a web page fragment for the URL passed in the intent and titles the screen from the
 * "title" extra. It gives the toolbar an up button. Leaving by back or up plays a custom
 * transition when the launcher sets "should_animate".
 */
package io.ckl.webview

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import co.belvirex.base.modules.BaseActivity
import co.belvirex.base.utils.extensions.updateToolbarItemsColor

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setupView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        verifyTransitionAnimation()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            finish()
            verifyTransitionAnimation()
        }
        // Returns true for every item, so no selection reaches default handling.
        return true
    }

    private fun setupView() {
        title = intent.getStringExtra("title")

        // Without a url extra, no fragment is added and the toolbar is not set as the action bar.
        intent.getStringExtra("url")?.let { url ->
            setupUrl(url)
        }

        updateToolbarItemsColor(findViewById<Toolbar>(R.id.toolbar))
    }

    private fun setupUrl(url: String) {

        val webViewFragment = WebViewFragment.newInstance(url)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, webViewFragment).commit()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun verifyTransitionAnimation() {

        val shouldAnimate  = intent.getBooleanExtra("should_animate", false)

        if (shouldAnimate) {
            // Runs right after finishing, so it replaces the exit animation.
            overridePendingTransition(co.belvirex.app.R.anim.left_to_right, co.belvirex.app.R.anim.right_to_left)
        }
    }
}

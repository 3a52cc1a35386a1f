/*
 * Full-screen image viewer. The fade animation is set inside finish, so it applies both to the tap
 * and to any other path that calls finish, such as the default back press.
 */
package co.belvirex.base.modules

import android.os.Bundle

import co.belvirex.app.R
import co.belvirex.base.utils.extensions.setUrlWithOwner

import kotlinx.android.synthetic.main.activity_full_image.*

/**
 * Shows the image of the "url" extra full screen; a tap closes it.
 */
class FullImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        // The image is loaded with Glide, tied to this activity.
        fullImage.setUrlWithOwner(this, intent.getStringExtra("url"))
        fullImage.setOnClickListener { finish() }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}

/*
 * Loads URLs into ImageViews with Glide; every public overload only picks the request owner and
 * placeholder and hands off to setImage. Passing a Fragment, Activity or RequestManager ties the
 * load to that owner's lifecycle; setUrlWithListener binds it to the view itself. The overloads
 * without a placeholder leave the view empty until the image arrives.
 */
package co.belvirex.base.utils.extensions

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.widget.ImageView

import co.belvirex.app.R
import co.belvirex.base.modules.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

private fun ImageView.setImage(
    owner: RequestManager,
    url: String?,
    listener: (() -> Unit)? = null,
    @DrawableRes placeholder: Int? = null
) {
    // The request is reassigned at each step because apply and listener return builders that the
    // chain must keep.
    var glideRequest: RequestBuilder<Drawable?> = owner.load(url)
    placeholder?.let {
        glideRequest = glideRequest.apply(
            RequestOptions().placeholder(it)
        )
    }
    // The listener is called once the load ends, whether it failed or succeeded, so callers cannot
    // tell which.
    listener?.let {
        glideRequest = glideRequest.listener(object: RequestListener<Drawable?>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                it.invoke()
                // Returning false lets Glide go on with its usual handling of the failure instead
                // of treating it as handled here.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                it.invoke()
                // Returning false lets Glide still put the image into the view.
                return false
            }
        })
    }
    // Starts the load; the URL goes through as given, even when it is null.
    glideRequest.into(this)
}

fun ImageView.setUrlWithListener(
    url: String?,
    listener: (() -> Unit)?
) {
    setImage(Glide.with(this), url, listener, R.drawable.placeholder)
}

fun ImageView.setUrlWithOwner(
    owner: Fragment,
    url: String?
) {
    setImage(Glide.with(owner), url, placeholder = R.drawable.placeholder)
}

fun ImageView.setUrlWithOwner(
    owner: RequestManager,
    url: String?
) {
    setImage(owner, url, placeholder = R.drawable.placeholder)
}

fun ImageView.setUrlWithOwner(
    owner: Activity,
    url: String?,
    @DrawableRes placeholder: Int?
) {
    setImage(Glide.with(owner), url, placeholder = placeholder)
}

fun ImageView.setUrlWithOwnerNoPlaceholder(
    owner: RequestManager,
    url: String?
) {
    setImage(owner, url)
}

fun ImageView.setUrlWithOwner(
    owner: BaseActivity,
    url: String?
) {
    setImage(Glide.with(owner), url, placeholder = R.drawable.placeholder)
}

fun ImageView.setUrlWithOwnerNoPlaceholder(
    owner: Fragment,
    url: String?
) {
    setImage(Glide.with(owner), url)
}

fun ImageView.setUrlWithOwnerNoPlaceholder(
    owner: BaseActivity,
    url: String?
) {
    setImage(Glide.with(owner), url)
}

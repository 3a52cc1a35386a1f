/*
 * Activity helpers for the soft keyboard, launch-animation options and the system share sheet.
 */
package co.belvirex.base.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    // Falls back to the decor view when nothing has focus, so there is always a window token to
    // close the keyboard from.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.showKeyboard() {
    @Suppress("DEPRECATION")
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

/**
 * A shared-element transition when the view has a transition name, a scale-up from the view
 * otherwise.
 */
fun Activity.transitionOptions(view: View): Bundle? {
    // With no transition name the elvis returns early: a scale-up from the view's top-left corner
    // over its full width and height.
    val name = ViewCompat.getTransitionName(view)
        ?: return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
    return ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, name).toBundle()
}

fun Activity.share(text: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    // A null title leaves the chooser's default.
    startActivity(Intent.createChooser(intent, null))
}

/*
 * Activity extensions that build and show AlertDialogs: a text-input dialog with a background
 * image, a plain OK message, and an OK/Cancel confirmation.
 */
package co.belvirex.base.utils.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog

import co.belvirex.app.R
import co.belvirex.base.utils.BelvirexConfiguration

import kotlinx.android.synthetic.main.dialog_input.view.*

@SuppressLint("InflateParams")
fun Activity.inputDialog(
    title: String,
    positiveMessage: String,
    backgroundUrl: String?,
    @DrawableRes placeholderBackground: Int?,
    placeholder: String?,
    positiveAction: (inputText: String) -> Unit
) {
    val builder = AlertDialog.Builder(this)
    val view = layoutInflater.inflate(R.layout.dialog_input, null)
    view.titleTextView.text = title
    // Loads the background through Glide tied to this activity, falling back to the given
    // placeholder.
    view.dialogImageView.setUrlWithOwner(this, backgroundUrl, placeholderBackground)
    view.input.hint = placeholder
    builder.setView(view)
    builder.apply {
        // The keyboard is hidden before the caller's action runs, and the action gets the field's
        // text as it is at the moment of the tap.
        setPositiveButton(positiveMessage) { dialog, _ ->
            this@inputDialog.hideKeyboard()
            positiveAction.invoke(view.input.text.toString())
            dialog.dismiss()
        }
        setNegativeButton(R.string.cancel) { dialog, _ ->
            this@inputDialog.hideKeyboard()
            dialog.dismiss()
        }
    }
    val dialog = builder.create()
    dialog.show()
    // AlertDialog creates its buttons only when shown, so the positive button is recoloured after
    // show(); with no usable color3 it keeps the default colour.
    BelvirexConfiguration.color3?.asColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
    // Opens the keyboard for the input field as soon as the dialog appears.
    showKeyboard()
}

fun Activity.alertDialog(
    @StringRes title: Int,
    @StringRes message: Int
) {
    alertDialog(title, getString(message))
}

fun Activity.createAccountAlertDialog() {
    // The create-account message is formatted with the app's display name.
    alertDialog(
            R.string.keep_track,
            getString(R.string.create_account, applicationName)
    )
}

fun Activity.alertDialog(
    @StringRes title: Int,
    message: String
) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    // OK only dismisses; this dialog carries no action.
    builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
    builder.create()
    builder.show()
}

fun Activity.okCancelDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    action: () -> Unit
) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    // The action runs only on OK, before the dialog is dismissed; Cancel just closes it.
    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
        action.invoke()
        dialog.dismiss()
    }
    builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
    builder.create()
    builder.show()
}

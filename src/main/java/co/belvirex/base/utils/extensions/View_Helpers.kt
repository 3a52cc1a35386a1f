/*
 * View helpers for visibility, inflating into a parent, sizing, text callbacks and tinting. Tint
 * colours arrive as strings and go through asColor, so one that does not parse leaves the view as
 * it was.
 */
package co.belvirex.base.utils.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// The receiver is nullable for onCreateView's container, which is never null here.
fun ViewGroup?.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    val parent = requireNotNull(this) { "inflate needs a parent" }
    return LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)
}

// Half the screen width (a two-column grid cell).
fun View.setWidthAsHalf() {
    // Does nothing while the view has no layout params.
    layoutParams?.let {
        // E.g. a 1080-pixel-wide screen gives 540; an odd width loses the half pixel.
        it.width = resources.displayMetrics.widthPixels / 2
        // Assigning layoutParams back is what makes the view lay out again with the new width.
        layoutParams = it
    }
}

// Width as a fraction (0..1) of the parent ConstraintLayout.
fun View.setConstraintPercentage(value: Float) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
        // Only ConstraintLayout params are changed; width 0 is match-constraint, which the percent
        // mode needs, so 0.5 gives half the parent.
        it.width = 0
        it.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
        it.matchConstraintPercentWidth = value
        layoutParams = it
    }
}

fun TextView.afterTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable reaches action as an empty string.
            action(s?.toString().orEmpty())
        }
    })
}

// Tints the compound drawables; a colour string that does not parse changes nothing.
fun TextView.setDrawableColor(color: String) {
    (compoundDrawables + compoundDrawablesRelative).filterNotNull().forEach { it.setColor(color) }
}

fun Drawable.setColor(color: String) {
    // mutate() keeps the tint off other drawables sharing the same resource state; SRC_IN
    // recolours while keeping the shape's alpha.
    color.asColor?.let { mutate().setColorFilter(it, PorterDuff.Mode.SRC_IN) }
}

fun ImageView.setColor(color: String) {
    color.asColor?.let { setColorFilter(it) }
}

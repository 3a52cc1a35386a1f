// Stand-in for SlidingRootNav (com.yarolegovich.slidingrootnav): a side menu laid behind the activity's content,
// which slides (and scales) aside to show it; the toolbar's navigation icon toggles it.
package com.yarolegovich.slidingrootnav

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.annotation.LayoutRes
import android.support.v7.graphics.drawable.DrawerArrowDrawable
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

interface SlidingRootNav {
    val isMenuOpened: Boolean
    fun openMenu(animated: Boolean = true)
    fun closeMenu(animated: Boolean = true)
}

class SlidingRootNavBuilder(private val activity: Activity) {
    private var menuLayout = 0
    private var toolbar: Toolbar? = null
    private var contentClickable = true
    private var dragDistance = 180
    private var scale = 1f
    private var elevation = 8
    private var yTranslation = 0

    fun withMenuLayout(@LayoutRes layout: Int) = apply { menuLayout = layout }
    fun withToolbarMenuToggle(toolbar: Toolbar) = apply { this.toolbar = toolbar }
    fun withContentClickableWhenMenuOpened(clickable: Boolean) = apply { contentClickable = clickable }
    fun withDragDistance(dp: Int) = apply { dragDistance = dp }
    fun withRootViewScale(scale: Float) = apply { this.scale = scale }
    fun withRootViewElevation(dp: Int) = apply { elevation = dp }
    fun withRootViewYTranslation(dp: Int) = apply { yTranslation = dp }

    // Moves the activity's content view into a SlidingRootNavLayout, above the inflated menu.
    fun inject(): SlidingRootNav {
        val parent = activity.findViewById<ViewGroup>(android.R.id.content)
        val content = parent.getChildAt(0)
        parent.removeView(content)
        val density = activity.resources.displayMetrics.density
        val layout = SlidingRootNavLayout(activity)
        layout.menu = LayoutInflater.from(activity).inflate(menuLayout, layout, false)
        layout.content = content
        layout.addView(layout.menu)
        layout.addView(content)
        layout.contentClickable = contentClickable
        layout.dragDistance = dragDistance * density
        layout.scale = scale
        layout.yTranslation = yTranslation * density
        content.elevation = elevation * density
        parent.addView(layout)
        toolbar?.let { t ->
            layout.arrow = DrawerArrowDrawable(activity).also { t.navigationIcon = it }
            t.setNavigationOnClickListener { if (layout.isMenuOpened) layout.closeMenu() else layout.openMenu() }
        }
        layout.closeMenu(false)
        return layout
    }
}

class SlidingRootNavLayout(context: Context) : FrameLayout(context), SlidingRootNav {
    internal lateinit var menu: View
    internal lateinit var content: View
    internal var arrow: DrawerArrowDrawable? = null
    internal var contentClickable = true
    internal var dragDistance = 0f
    internal var scale = 1f
    internal var yTranslation = 0f
    private var progress = 0f
    private var animator: ValueAnimator? = null
    private val hit = Rect()

    override val isMenuOpened get() = progress == 1f

    override fun openMenu(animated: Boolean) = moveTo(1f, animated)

    override fun closeMenu(animated: Boolean) = moveTo(0f, animated)

    // While the menu is open and the content not clickable, touches on the content go to this layout.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (progress == 0f || contentClickable) return false
        content.getHitRect(hit)
        return hit.contains(ev.x.toInt(), ev.y.toInt())
    }

    /**
     * Unlike the SlidingRootNav library, where the user can swipe the content aside to open or
     * close the menu, this stub has no drag gesture: the menu moves only through openMenu,
     * closeMenu or the toolbar icon, and this method just consumes any touch that reaches the
     * layout while the menu is partly or fully open.
     */
    override fun onTouchEvent(event: MotionEvent) = progress > 0f

    private fun moveTo(target: Float, animated: Boolean) {
        animator?.cancel()
        if (!animated) return show(target)
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 200
            addUpdateListener { show(it.animatedValue as Float) }
            start()
        }
    }

    private fun show(p: Float) {
        progress = p
        menu.visibility = if (p == 0f) View.INVISIBLE else View.VISIBLE
        content.translationX = dragDistance * p
        content.translationY = yTranslation * p
        val s = 1f - (1f - scale) * p
        content.scaleX = s
        content.scaleY = s
        arrow?.progress = p
    }
}

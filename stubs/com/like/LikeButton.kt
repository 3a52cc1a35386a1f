// Stand-in for LikeButton (com.like): a heart that a click toggles between liked (filled) and not liked (outline).
package com.like

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

interface OnLikeListener {
    fun liked(likeButton: LikeButton)
    fun unLiked(likeButton: LikeButton)
}

class LikeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var listener: OnLikeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }
    private val heart = Path()

    var isLiked = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        setOnClickListener {
            if (isEnabled) {
                isLiked = !isLiked
                listener?.run { if (isLiked) liked(this@LikeButton) else unLiked(this@LikeButton) }
            }
        }
    }

    fun setOnLikeListener(listener: OnLikeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (32 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    /**
     * Draws a fixed heart outline or fill here, without the burst animation that the library plays
     * on a like.
     */
    override fun onDraw(canvas: Canvas) {
        val s = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) * 0.8f
        val x = (width - s) / 2
        val y = (height - s) / 2
        heart.reset()
        heart.moveTo(x + s / 2, y + s)
        heart.cubicTo(x - s * 0.1f, y + s * 0.5f, x + s * 0.15f, y - s * 0.1f, x + s / 2, y + s * 0.25f)
        heart.cubicTo(x + s * 0.85f, y - s * 0.1f, x + s * 1.1f, y + s * 0.5f, x + s / 2, y + s)
        paint.style = if (isLiked) Paint.Style.FILL else Paint.Style.STROKE
        paint.color = if (isLiked) Color.rgb(0xE5, 0x39, 0x35) else Color.GRAY
        canvas.drawPath(heart, paint)
    }
}

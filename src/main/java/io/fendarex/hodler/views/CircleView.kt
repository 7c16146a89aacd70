/*
 * Draws one filled, anti-aliased circle centred in the padded area of the view, with a radius of
 * half the shorter padded side. The colour is read from the circle_color XML attribute when the
 * view is built, falling back to white, and later assignments to circleColor redraw it.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import io.fendarex.hodler.R

class CircleView : View {

    private var paint: Paint? = null

    /**
     * Assigning a colour calls invalidate so onDraw repaints with it; init also sets the colour
     * through this setter.
     */
    var circleColor: Int = defaultColor
        set(@ColorInt value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        paint = Paint()
        paint?.isAntiAlias = true
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0)
        try {
            circleColor = array.getColor(R.styleable.CircleView_circle_color, defaultColor)
        } finally {
            // Recycling in finally releases the TypedArray even if reading the colour throws.
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val myWidth = width - (paddingLeft + paddingRight)
        val myHeight = height - (paddingTop + paddingBottom)
        // With integer division, a 100x60 view with 10px padding on each side gives an 80x40 area,
        // radius 20 and centre (50, 30).
        val radius = Math.min(myWidth, myHeight) / 2
        val centerX = myWidth / 2 + paddingLeft
        val centerY = myHeight / 2 + paddingTop
        paint!!.color = circleColor
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), paint)
    }

    companion object {

        @ColorInt private const val defaultColor = Color.WHITE
    }

}

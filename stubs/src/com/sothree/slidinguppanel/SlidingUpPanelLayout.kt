// Stands in for com.sothree.slidinguppanel.SlidingUpPanelLayout (AndroidSlidingUpPanel), which needs
// the old support library and can't be had here. The first child is the main content and fills the
// layout; the second child is the panel, anchored to the bottom. Collapsed, only the panel's top
// 68dp shows; a tap on that head expands the panel to its own height and another collapses it.
// While expanded the content behind is dimmed and a tap on it goes to the fade click listener.
// Each state change is reported to the listeners.
package com.sothree.slidinguppanel

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class SlidingUpPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    enum class PanelState { EXPANDED, COLLAPSED }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View?, slideOffset: Float)

        fun onPanelStateChanged(panel: View?, previousState: PanelState?, newState: PanelState?)
    }

    private val panelHeight = (68 * resources.displayMetrics.density).toInt()
    private val listeners = ArrayList<PanelSlideListener>()
    private var fadeOnClickListener: View.OnClickListener? = null
    private var state = PanelState.COLLAPSED
    private var downY = -1f

    init {
        setWillNotDraw(false)
    }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    fun setFadeOnClickListener(listener: View.OnClickListener) {
        fadeOnClickListener = listener
    }

    fun setPanelState(state: PanelState) {
        if (state == this.state) return
        val previous = this.state
        this.state = state
        requestLayout()
        invalidate()
        val panel = panel()
        val offset = if (state == PanelState.EXPANDED) 1f else 0f
        for (listener in listeners.toList()) {
            listener.onPanelSlide(panel, offset)
            listener.onPanelStateChanged(panel, previous, state)
        }
    }

    private fun panel(): View? = if (childCount > 1) getChildAt(1) else null

    private fun panelTop(): Int {
        val panel = panel() ?: return height
        val shown = if (state == PanelState.EXPANDED) panel.measuredHeight else minOf(panelHeight, panel.measuredHeight)
        return height - shown
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams
            val childHeight = if (i == 0 || lp.height == LayoutParams.MATCH_PARENT) height else lp.height
            val heightSpec = if (childHeight >= 0) MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            else MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount > 0) getChildAt(0).layout(0, 0, r - l, b - t)
        val panel = panel() ?: return
        val top = panelTop()
        panel.layout(0, top, r - l, top + panel.measuredHeight)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val drawn = super.drawChild(canvas, child, drawingTime)
        if (child == getChildAt(0) && state == PanelState.EXPANDED) {
            canvas.drawARGB(0x99, 0, 0, 0)
        }
        return drawn
    }

    // While expanded, a touch on the dimmed content is kept from the content.
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        state == PanelState.EXPANDED && event.actionMasked == MotionEvent.ACTION_DOWN && event.y < panelTop()

    // Reached by touches that no child took (the panel's head) and by intercepted ones.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (state == PanelState.COLLAPSED && event.y < panelTop()) return false
                downY = event.y
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (downY < 0) return false
                val top = panelTop()
                val onPanel = downY >= top
                if (onPanel && state == PanelState.COLLAPSED) {
                    setPanelState(PanelState.EXPANDED)
                } else if (onPanel && downY < top + panelHeight) {
                    setPanelState(PanelState.COLLAPSED)
                } else if (!onPanel && state == PanelState.EXPANDED) {
                    fadeOnClickListener?.onClick(this)
                }
                downY = -1f
                return true
            }
            MotionEvent.ACTION_CANCEL -> downY = -1f
        }
        return true
    }
}

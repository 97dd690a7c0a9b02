/*
 * Custom view that serves as a connect button, showing a label over a rounded fill whose look
 * depends on the current State. updateState records the state, notifies stateChangeListener, then
 * sets text and fill colour and either redraws or starts a ValueAnimator. The animator widens fore
 * from 20% of the view's width to its right edge, and onDraw paints fore over the back track only
 * while connecting, disconnecting or pinging. Both animation starts read back, which onMeasure
 * fills in, so before the first measure the fill animates over zero width.
 */
package com.example.test.wifi.data.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntDef
import com.example.test.wifi.data.ext.dp2px
import com.example.test.wifi.data.ext.sp2px

class VPNConnectionButton(context: Context, attrs: AttributeSet? = null) : View(context, attrs),
    ValueAnimator.AnimatorUpdateListener {
    @IntDef(
        State.INIT, State.CONNECTING, State.CONNECTED, State.DISCONNECTING, State.DISCONNECTED,
        State.START_PING, State.PING_SUCCESS, State.PING_FAILED
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class State {
        companion object {
            const val INIT = 0
            const val CONNECTING = 1
            const val CONNECTED = 2
            const val DISCONNECTING = 3
            const val DISCONNECTED = 4
            const val START_PING = 5
            const val PING_SUCCESS = 6
            const val PING_FAILED = 7
        }
    }

    var stateChangeListener: OnStateChangeListener? = null
    private var valueAnimator: ValueAnimator? = null
    private var text = "Start Connect"
    private val radius = 8.0f.dp2px
    private var baseLineX = 0f
    private var baseLineY = 0f
    private var back = RectF()
    private var fore = RectF()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backGroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val foreGroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Changed only through updateState, which keeps the listener, text and colours in step with
     * it.
     */
    @State
    var state = State.INIT
        private set

    init {
        backGroundPaint.color = Color.parseColor("#2B2F33")
        backGroundPaint.style = Paint.Style.FILL
        foreGroundPaint.color = Color.parseColor("#01C099")
        foreGroundPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#04000A")
        textPaint.textSize = 14.0f.sp2px
        textPaint.textAlign = Paint.Align.CENTER
    }

    fun updateState(@State state: Int) {
        // Repeating the current state returns early, with no callback and no restart of the
        // animation.
        if (this.state == state) return
        this.state = state
        // The listener is called before the text and colour change for the new state.
        stateChangeListener?.onStateChange(state)
        when (state) {
            State.CONNECTING -> {
                foreGroundPaint.color = Color.parseColor("#C396F8")
                text = "Connecting..."
                startAnimation()
            }
            State.CONNECTED -> {
                text = "VPN is ON"
                foreGroundPaint.color = Color.parseColor("#01C099")
                invalidate()
            }
            State.DISCONNECTING -> {
                foreGroundPaint.color = Color.parseColor("#C396F8")
                text = "Disconnecting"
                startAnimation()
            }
            State.START_PING -> {
                text = "waiting for ping…"
                foreGroundPaint.color = Color.parseColor("#F1F695")
                startPingAnimation()
            }
            else -> {
                text = "Start Connect"
                foreGroundPaint.color = Color.parseColor("#01C099")
                invalidate()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        back.set(0.0f, 0.0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        // The progress fill starts with zero width at the left edge and full height.
        fore.set(0.0f, 0.0f, 0.0f, back.bottom)
        val metrics = textPaint.fontMetrics
        val textHeight = metrics.bottom - metrics.top
        baseLineX = measuredWidth / 2.0f
        // Baseline that centres the text vertically
        baseLineY = measuredHeight - (measuredHeight - textHeight) / 2 - metrics.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In progress states the track is drawn first and the partial fill on top; every other
        // state fills the whole shape.
        if (state == State.CONNECTING || state == State.DISCONNECTING || state == State.START_PING) {
            canvas.drawRoundRect(back, radius, radius, backGroundPaint)
            canvas.drawRoundRect(fore, radius, radius, foreGroundPaint)
        } else {
            canvas.drawRoundRect(back, radius, radius, foreGroundPaint)
        }
        canvas.drawText(text, 0, text.length, baseLineX, baseLineY, textPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the running animator so it stops invalidating a detached view.
        skipOrStopAnimation(true)
    }

    private fun startPingAnimation() {
        skipOrStopAnimation(true)
        // With a 300 px wide view this animates fore.right from 60 to 300 over five seconds.
        val left = back.left + back.width() * 0.2f
        val right = back.right
        valueAnimator = ValueAnimator.ofFloat(left, right).apply {
            addUpdateListener(this@VPNConnectionButton)
            duration = 5000
            start()
        }
    }

    private fun startAnimation() {
        skipOrStopAnimation(true)
        val left = back.left + back.width() * 0.2f
        val right = back.right
        valueAnimator = ValueAnimator.ofFloat(left, right).apply {
            addUpdateListener(this@VPNConnectionButton)
            duration = 2500
            start()
        }
    }

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // ofFloat makes animatedValue a Float; the fill grows only by moving its right edge.
        fore.right = animator.animatedValue as Float
        invalidate()
    }

    private fun skipOrStopAnimation(skip: Boolean) {
        // Removing all listeners before cancel keeps cancel from delivering any further update,
        // cancel or end callbacks; the false branch only cancels.
        if (skip) {
            valueAnimator?.removeAllUpdateListeners()
            valueAnimator?.removeAllListeners()
            valueAnimator?.cancel()
        } else {
            valueAnimator?.cancel()
        }
    }

    interface OnStateChangeListener {
        fun onStateChange(@State state: Int)
    }
}

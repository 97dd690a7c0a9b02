/*
 * Draws a rounded bar in the gap between each pair of neighbouring items in a horizontal
 * RecyclerView, coloured with selectedPaint for gaps before selectedPos and paint for the rest.
 * getItemOffsets reserves the gap after every item but the last, and onDraw fills it edge to edge
 * minus a margin on both sides.
 */
package com.example.test.wifi.data.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.test.wifi.data.ext.dp2px

class WifiInformationSpeedItemDecoration(totalWidth: Int): RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lineMargin = 8.0f.dp2px
    private val lineRadius = 1.0f.dp2px
    private var lineHeight = 2.0f.dp2px
    private var itemSpace = 0

    private var selectedPos = 0

    init {
        // Space left after four 24dp items, shared by the three gaps between them
        itemSpace = ((totalWidth - 24.0f.dp2px*4)/3).toInt()
        paint.color = Color.parseColor("#121418")
        paint.style = Paint.Style.FILL
        selectedPaint.color = Color.parseColor("#FFD56E")
    }

    fun updateSelectedPosition(selected: Int) {
        selectedPos = selected
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        // With no adapter, count equals pos, so pos < pos - 1 fails and no gap is added.
        val count = parent.adapter?.itemCount ?: pos
        if (pos < count - 1) {
            outRect.right = itemSpace
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val childCount = parent.childCount
        val rect = RectF()
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val nextChild = parent.getChildAt(i + 1)
            // At 1 px per dp and totalWidth 360, itemSpace is 88, so with items separated only by
            // the offset the bar is 88 - 16 = 72 px long.
            val left = child.right + lineMargin
            val right = nextChild.left - lineMargin
            // Centres the bar on the child's own vertical midpoint.
            val top = (child.top + child.bottom) / 2 - lineHeight / 2
            rect.set(left, top, right, top + lineHeight)

            if (i < selectedPos) {
                canvas.drawRoundRect(rect, lineRadius, lineRadius, selectedPaint)
            } else {
                canvas.drawRoundRect(rect, lineRadius, lineRadius, paint)
            }
        }
    }
}

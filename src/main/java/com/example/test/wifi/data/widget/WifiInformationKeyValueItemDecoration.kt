/*
 * Draws a thin divider between list rows. getItemOffsets reserves lineHeight below each row whose
 * adapter position is not the last. onDraw fills a rectangle of that height in the gap under each
 * attached child except the last. Both methods share the paint, which init sets up once.
 */
package com.example.test.wifi.data.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.test.wifi.data.ext.dp2px

/**
 * Separates the information rows with a thin line below every row but the last.
 */
class WifiInformationKeyValueItemDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineHeight = 1.0f.dp2px

    init {
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#363D46")
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // For 5 rows, positions 0 to 3 get the gap and position 4 does not; with no adapter the
        // count is 0, so no row gets one.
        if (pos < count - 1) {
            outRect.bottom = lineHeight.toInt()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // One line under each attached child that has a neighbour below it.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            canvas.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + lineHeight, paint)
        }
    }
}

/*
 * Draws a thin rounded bar between each pair of neighbouring items in a horizontal RecyclerView,
 * running from the edge of one item's image to the edge of the next. getItemOffsets opens an
 * itemSpace gap after every item but the last, and onDraw paints the bars into those gaps beneath
 * the items. Bars for gaps before selectedPos use selectedPaint and the rest use paint.
 * updateSelectedPosition only stores the index, so the colours change on the next onDraw.
 */
package com.example.test.wifi.data.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.ext.dp2px
import com.example.test.wifi.data.ext.sp2px

class NetworkTestVideoQualityItemDecoration(totalWidth: Int): RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var lineMargin = 3.0f.dp2px
    private val lineRadius = 1.0f.dp2px
    private var lineHeight = 2.0f.dp2px
    private var itemSpace = 0

    private var selectedPos = 0

    init {
        textPaint.textSize = 12.0f.sp2px
        // Space left after the four quality labels, shared by the three gaps between them
        itemSpace = ((totalWidth - textPaint.measureText("360P720P1080P4K") - 30.0f.dp2px)/3).toInt()
        paint.color = Color.parseColor("#363D46")
        paint.style = Paint.Style.FILL
        selectedPaint.color = Color.parseColor("#14AE77")
    }

    fun updateSelectedPosition(selected: Int) {
        selectedPos = selected
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With 4 items, positions 0 to 2 get the right gap and position 3 gets none; a missing
        // adapter gives count 0 and no gap.
        if (pos < count - 1) {
            outRect.right = itemSpace
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val rect = RectF()
        // Walks pairs of attached children, so i counts children on screen rather than adapter
        // positions.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val imageView = child.findViewById<ImageView>(R.id.image)
            val nextChild = parent.getChildAt(i + 1)
            val nextImageView = nextChild.findViewById<ImageView>(R.id.image)
            val nextCenterX = (nextChild.left + nextChild.right) / 2
            // Starts past the image: for a child spanning 0 to 100 with a 40 px wide drawable,
            // left is 50 + 20 + lineMargin.
            val left = (child.left + child.right) / 2 + imageView.drawable.bounds.width()/2 + lineMargin
            val right = nextCenterX - nextImageView.drawable.bounds.width()/2 - lineMargin
            val top = child.top + imageView.measuredHeight / 2 - lineHeight / 2
            rect.set(left, top, right, top + lineHeight)

            if (i < selectedPos) {
                canvas.drawRoundRect(rect, lineRadius, lineRadius, selectedPaint)
            } else {
                canvas.drawRoundRect(rect, lineRadius, lineRadius, paint)
            }
        }
    }
}

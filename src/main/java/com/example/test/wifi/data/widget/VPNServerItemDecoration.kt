package com.example.test.wifi.data.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.test.wifi.data.ext.dp2px

/**
 * Spaces the server cards of the location grid evenly: half a gap on each side of every card.
 */
class VPNServerItemDecoration : RecyclerView.ItemDecoration() {
    private val halfSpace = 6.0f.dp2px.toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Half a gap on each side makes 6 dp + 6 dp = 12 dp between neighbouring cards, and 6 dp
        // at the grid's edges.
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace)
    }
}

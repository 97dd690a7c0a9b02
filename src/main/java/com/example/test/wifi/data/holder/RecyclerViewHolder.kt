/*
 * Holds a recycler item view and caches its child views by id in idViewArray.
 */
package com.example.test.wifi.data.holder

import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val idViewArray = SparseArray<View>(8)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getViewOrNull(id: Int): T? {
        // On a miss, findViewById is used and a found view is cached; a null result is not stored,
        // so a missing id is looked up again on every call.
        return idViewArray[id] as? T
            ?: itemView.findViewById<T>(id)?.apply {
                idViewArray.put(id, this)
            }
    }

}

/*
 * Shows Wi-Fi entries mixed with section labels, using one layout for labels, one for connected
 * networks and one for the rest. The caller fills the public data list, and each row's type, text
 * and divider are read from it at bind time. Only unconnected rows get this adapter as their click
 * listener; a tap passes the entity at that row's current position to clickCallback.
 */
package com.example.test.wifi.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.entity.WifiEntity
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.holder.RecyclerViewHolder

class WifiListAdapter(private val clickCallback: (WifiEntity) -> Unit) : RecyclerView.Adapter<RecyclerViewHolder>(), View.OnClickListener {
    private lateinit var inflater: LayoutInflater
    private lateinit var recyclerView: RecyclerView
    /**
     * Owned by the caller, and nothing in this class notifies the adapter after it is edited.
     */
    val data = mutableListOf<WifiEntity>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        inflater = LayoutInflater.from(recyclerView.context)
    }

    /**
     * A label is type 0 even when connected is also true. Otherwise connected gives 2 and anything
     * else gives 1, matching the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = data[position]
        return if (entity.isLabel) 0 else if (entity.connected)  2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = when (viewType) {
            0 -> inflate(R.layout.item_list_wifi_connection_title, parent)
            1 -> inflate(R.layout.item_list_wifi_connection_unconnected, parent).apply {
                setOnClickListener(this@WifiListAdapter)
            }
            else -> inflate(R.layout.item_list_wifi_connection_connected, parent)
        }
        return RecyclerViewHolder(view)
    }

    /**
     * attachToRoot is false, so the RecyclerView adds the row itself while the parent's
     * LayoutParams still apply.
     */
    fun inflate(layoutRes: Int, group: ViewGroup): View {
        return inflater.inflate(layoutRes, group, false)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val entity = data[position]
        // Every layout uses the same tv_text id, so labels show their label and networks show
        // their ssid in the same view slot.
        if (entity.isLabel) {
            holder.getViewOrNull<TextView>(R.id.tv_text)?.text = entity.label
        } else {
            holder.getViewOrNull<TextView>(R.id.tv_text)?.text = entity.ssid
        }
        // Hides the divider of the last unconnected row; a recycled holder shows it again.
        if (!entity.isLabel && !entity.connected && position == data.lastIndex) {
            holder.getViewOrNull<View>(R.id.view_divider)?.visibility = View.INVISIBLE
        } else {
            holder.getViewOrNull<View>(R.id.view_divider)?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onClick(v: View) {
        if (!v.canSingleClick) return
        val position = recyclerView.getChildAdapterPosition(v)
        // A row tapped between a data change and the next layout has no position yet.
        if (position == RecyclerView.NO_POSITION) return
        clickCallback.invoke(data[position])
    }
}

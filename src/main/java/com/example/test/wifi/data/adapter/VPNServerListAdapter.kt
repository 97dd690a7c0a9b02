/*
 * Shows VPN locations as fixed-size cells with a country name and flag, and tracks one selected
 * cell. The server list and the selection live in the companion object, so every instance of this
 * adapter reads the same data and a new adapter keeps the last selection. Each tap is filtered by
 * canSingleClick, mapped to its adapter position and stored as the selection; the whole list is
 * then redrawn and clickCallback receives the chosen server.
 */
package com.example.test.wifi.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.dp2px
import com.example.test.wifi.data.holder.RecyclerViewHolder

class VPNServerListAdapter(private val clickCallback: (VPNServerEntity) -> Unit) :
    RecyclerView.Adapter<RecyclerViewHolder>(), View.OnClickListener {
    companion object {
        /**
         * Only onClick can set it, and it starts at 0, so the first server shows as selected
         * before any tap.
         */
        var selectedPosition = 0
            private set
        /**
         * Filled from outside this class, and nothing here notifies the adapter when it changes.
         */
        val servers = mutableListOf<VPNServerEntity>()
    }

    private lateinit var inflater: LayoutInflater
    private lateinit var recyclerView: RecyclerView
    /**
     * Cell size in pixels, converted from dp once when the adapter is built.
     */
    private val itemWidth = 152f.dp2px.toInt()
    private val itemHeight = 115f.dp2px.toInt()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return servers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater.inflate(R.layout.item_list_vpn_location, parent, false)
        (view.layoutParams as RecyclerView.LayoutParams).run {
            width = itemWidth
            height = itemHeight
            view.layoutParams = this
        }
        view.setOnClickListener(this)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val entity = servers[position]
        holder.getViewOrNull<TextView>(R.id.tv_country)?.text = entity.country
        holder.getViewOrNull<ImageView>(R.id.iv_flag)?.setImageResource(entity.drawableRes)
        holder.itemView.isSelected = selectedPosition == position
    }

    override fun onClick(v: View) {
        // Ignores a click that canSingleClick rejects, so a burst of taps selects once and
        // fires the callback once.
        if (!v.canSingleClick)
            return

        val position = recyclerView.getChildAdapterPosition(v)
        // A row tapped between a data change and the next layout has no position yet.
        if (position == RecyclerView.NO_POSITION) return
        selectedPosition = position
        // Rebinds every row so the previously selected cell loses its selected state, rather than
        // only updating the new cell.
        notifyDataSetChanged()
        clickCallback.invoke(servers[selectedPosition])
    }
}

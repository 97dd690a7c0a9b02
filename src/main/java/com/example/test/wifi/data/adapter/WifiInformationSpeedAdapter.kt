/*
 * Shows four icons (message, wifi, game and video) and swaps each one for its available version
 * once updatePosition reaches it. data and availableImageResArr are parallel arrays: entry i in
 * one must be the same item as entry i in the other, so reordering only one pairs icons wrongly.
 */
package com.example.test.wifi.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.holder.RecyclerViewHolder

class WifiInformationSpeedAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private lateinit var inflater: LayoutInflater
    private val data = mutableListOf(
        R.mipmap.ic_network_information_message,
        R.mipmap.ic_network_information_wifi,
        R.mipmap.ic_network_information_game,
        R.mipmap.ic_network_information_video,
    )

    private val availableImageResArr = intArrayOf(
        R.mipmap.ic_network_information_message_available,
        R.mipmap.ic_network_information_wifi_available,
        R.mipmap.ic_network_information_game_available,
        R.mipmap.ic_network_information_video_available
    )

    /**
     * Replaces indices 0 through position. For example, position 1 turns message and wifi to
     * available while game and video stay as they were. An out-of-range index does nothing, and no
     * call restores the original icons.
     */
    fun updatePosition(position: Int) {
        if (position !in data.indices)
            return

        for (i in 0..position) {
            data[i] = availableImageResArr[i]
        }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater.inflate(R.layout.item_list_network_information_speed, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.getViewOrNull<ImageView>(R.id.iv_image)?.setImageResource(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

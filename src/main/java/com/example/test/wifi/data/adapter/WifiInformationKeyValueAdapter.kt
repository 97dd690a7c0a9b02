/*
 * Shows four network-detail rows, each a key label beside a value text. They come from a fixed,
 * read-only list whose values start empty. Rows use the inflater captured when the adapter
 * attaches to its RecyclerView.
 */
package com.example.test.wifi.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.entity.Pair
import com.example.test.wifi.data.ext.to
import com.example.test.wifi.data.holder.RecyclerViewHolder

class WifiInformationKeyValueAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private lateinit var inflater: LayoutInflater

    /**
     * Built with the project's own Pair and its to extension rather than Kotlin's, so the list has
     * a fixed size and order.
     */
    val data: List<Pair<String, String>> = listOf(
        "WiFi Name" to "",
        "Maximum link speed" to "",
        "Assigned IP Address" to "",
        "Wi-Fi MAC Address" to "",
    )

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater.inflate(R.layout.item_list_network_information, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Destructuring reads key and value through Pair's component functions.
        val (key, value) = data[position]
        holder.getViewOrNull<TextView>(R.id.tv_key)?.text = key
        holder.getViewOrNull<TextView>(R.id.tv_value)?.text = value
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

/*
 * Lists four video qualities, 360P to 4K, each as an image plus its name, all starting with the
 * unavailable background. updateMaxVideoQualityPosition changes the drawables in place and rebinds
 * every row, and onBindViewHolder reads them back. The inflater comes from the RecyclerView when
 * the adapter is attached, so rows can only be created after that.
 */
package com.example.test.wifi.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.entity.NetworkTestVideoQualityEntity
import com.example.test.wifi.data.holder.RecyclerViewHolder

class NetworkTestQualityAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private lateinit var inflater: LayoutInflater
    private val data = mutableListOf(
        NetworkTestVideoQualityEntity(
            "360P",
            R.drawable.shape_network_test_video_quality_unavaliable
        ),
        NetworkTestVideoQualityEntity(
            "720P",
            R.drawable.shape_network_test_video_quality_unavaliable
        ),
        NetworkTestVideoQualityEntity(
            "1080P",
            R.drawable.shape_network_test_video_quality_unavaliable
        ),
        NetworkTestVideoQualityEntity(
            "4K",
            R.drawable.shape_network_test_video_quality_unavaliable
        ),
    )

    /**
     * Rows before position get the available background and the row at position gets the max icon.
     * For example, position 2 makes 360P and 720P available, gives 1080P the max icon, and leaves
     * 4K as it was. Rows after position are never reset, so a later, smaller position leaves them
     * unchanged.
     */
    fun updateMaxVideoQualityPosition(position: Int) {
        // An index outside 0..3, such as -1 or 4, changes nothing and triggers no rebind.
        if (position !in data.indices) return
        for (i in 0..position) {
            data[i].drawableRes =
                if (i < position) R.drawable.shape_network_test_video_quality_avaliable else R.mipmap.ic_network_test_video_quality_max
        }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater.inflate(R.layout.item_list_network_test, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val data = data[position]
        holder.getViewOrNull<ImageView>(R.id.image)?.setImageResource(data.drawableRes)
        holder.getViewOrNull<TextView>(R.id.text)?.text = data.name
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

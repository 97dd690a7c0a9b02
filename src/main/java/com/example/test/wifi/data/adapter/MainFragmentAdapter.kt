/*
 * Pages a ViewPager2 through a fragment list the caller builds up front: the page count is the
 * list size, and each page is the stored fragment at that index.
 */
package com.example.test.wifi.data.adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainFragmentAdapter(private val fragments: List<Fragment>, attachActivity: AppCompatActivity) :
    FragmentStateAdapter(attachActivity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}

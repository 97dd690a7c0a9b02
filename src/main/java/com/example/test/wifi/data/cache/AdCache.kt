/*
 * Holds one ad entity per ad position in a map shared through the companion object, so all callers
 * see the same entries; lookups treat expired entries as absent.
 */
package com.example.test.wifi.data.cache

import androidx.collection.ArrayMap
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.entity.AdEntity

class AdCache {

    companion object {

        private val cache = ArrayMap<AdPosition,AdEntity>(10)

        fun put(position: AdPosition,adEntity: AdEntity){
            cache.put(position,adEntity)
        }

        operator fun get(position: AdPosition):AdEntity?{
            val adEntity = cache[position] ?: return null
            // Expired entries are not removed here; they stay in the map until put replaces them
            // or remove deletes them.
            if (adEntity.isExpired()){
                return null
            }
            return adEntity
        }

        fun remove(position: AdPosition){
            cache.remove(position)
        }

    }

}

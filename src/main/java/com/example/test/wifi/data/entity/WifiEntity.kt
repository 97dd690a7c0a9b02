package com.example.test.wifi.data.entity

class WifiEntity(
    var ssid: String,
    var password: String,
    var isLabel: Boolean, // true:标签 false:wifi名称
    var label: String,
    var connected: Boolean
) {
    /**
     * Which key is compared follows other.isLabel, not this.isLabel, so a label entry and an SSID
     * entry can compare unequal one way and equal the other.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is WifiEntity) {
            if (other.isLabel) {
                this.label == other.label
            } else {
                this.ssid == other.ssid
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return if (isLabel) {
            this.label.hashCode()
        } else {
            this.ssid.hashCode()
        }
    }
}

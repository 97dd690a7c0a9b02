package com.example.test.wifi.data.entity

class WifiEntity(
    var ssid: String,
    var password: String,
    var isLabel: Boolean, // true:标签 false:wifi名称
    var label: String,
    var connected: Boolean
) {
    /**
     * A label entry equals only a label entry with the same label, an SSID entry only one with the
     * same SSID, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is WifiEntity && other.isLabel == isLabel) {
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

/*
 * Declares one attribute array with zero entries, so it defines no attribute indices to read.
 */
package com.example.test.wifi.data;

public final class R$styleable {
    public static final int[] VPNConnectionButton = new int[0];

    private R$styleable() {
    }
}

/*
 * Holds the id of one integer resource; code must resolve it through the resource API to get the
 * configured number.
 */
package com.example.test.wifi.data;

public final class R$integer {
    public static final int activityAnimationDuration = 2131361794;

    private R$integer() {
    }
}

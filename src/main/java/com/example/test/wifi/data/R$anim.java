/*
 * Identifiers of four animation resources; as compile-time constants they are copied into callers,
 * which must be recompiled if a value changes.
 */
package com.example.test.wifi.data;

public final class R$anim {
    public static final int slide_in_left = 2130772000;
    public static final int slide_in_right = 2130772001;
    public static final int slide_out_left = 2130772002;
    public static final int slide_out_right = 2130772003;

    private R$anim() {
    }
}

/*
 * Identifiers of color resources, passed to Android resource lookups; each int names a color
 * resource and is not itself an ARGB color value.
 */
package com.example.test.wifi.data;

public final class R$color {
    public static final int black = 2131099681;
    public static final int purple_200 = 2131100262;
    public static final int purple_500 = 2131100263;
    public static final int purple_700 = 2131100264;
    public static final int selector_main_rb_text_color = 2131100272;
    public static final int teal_200 = 2131100279;
    public static final int teal_700 = 2131100280;
    public static final int themeColor = 2131100284;
    public static final int white = 2131100287;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$color() {
    }
}

/*
 * Identifiers of style and theme resources, passed to setTheme or style attributes; each is a
 * compile-time constant inlined into callers.
 */
package com.example.test.wifi.data;

public final class R$style {
    public static final int StartStyle = 2131820962;
    public static final int Theme_WifiData = 2131821201;
    public static final int roundCorner5 = 2131821658;
    public static final int roundCorner6 = 2131821659;
    public static final int windowAnimationStyle = 2131821661;

    private R$style() {
    }
}

/*
 * Identifiers of the app's drawable resources, passed to Android calls such as
 * setBackgroundResource or getDrawable. Each field is a compile-time constant, so javac copies its
 * value into every class that uses it.
 */
package com.example.test.wifi.data;

public final class R$drawable {
    public static final int ic_baseline_arrow_back_24 = 2131230868;
    public static final int ic_baseline_arrow_forward_24 = 2131230869;
    public static final int ic_baseline_keyboard_backspace_24 = 2131230870;
    /**
     * Values ascend in declaration order but with gaps, e.g. ic_baseline_keyboard_backspace_24 is
     * 2131230870 and ic_launcher_background is 2131230874, so one id cannot be derived from
     * another by arithmetic.
     */
    public static final int ic_launcher_background = 2131230874;
    public static final int ic_launcher_foreground = 2131230875;
    /**
     * The next value jumps from 2131230884 to 2131230936, another gap that rules out offset
     * arithmetic between neighbours.
     */
    public static final int layer_splash_loading_progress_drawable = 2131230884;
    public static final int ripple_negative_btn_background = 2131230936;
    public static final int ripple_positive_btn_background = 2131230937;
    public static final int selector_dialog_wifi_connection_input_password_remember = 2131230938;
    public static final int selector_main_rb_vpn_drawable = 2131230939;
    public static final int selector_main_rb_wifi_drawable = 2131230940;
    public static final int selector_vpn_location_item_background = 2131230941;
    public static final int shape_common_dialog_background = 2131230942;
    public static final int shape_dialog_wifi_connection_input_password_background = 2131230943;
    /**
     * Names are kept exactly as spelled, since code refers to these drawables only through the
     * field names.
     */
    public static final int shape_network_test_video_quality_avaliable = 2131230944;
    public static final int shape_network_test_video_quality_unavaliable = 2131230945;
    public static final int shape_round_corner_10_white_background = 2131230946;
    public static final int shape_round_corner_12_white_background = 2131230947;
    public static final int shape_round_corner_20_green_background = 2131230948;
    public static final int shape_round_corner_8_green_background = 2131230949;
    public static final int shape_start_window_background = 2131230950;
    public static final int shape_sub_module_network_information = 2131230951;
    public static final int shape_sub_module_network_test = 2131230952;
    public static final int shape_sub_module_vpn = 2131230953;
    public static final int shape_wifi_connection_fragment_wifi_info_background = 2131230954;
    public static final int shape_window_background = 2131230955;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$drawable() {
    }
}

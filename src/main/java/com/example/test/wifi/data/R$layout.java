/*
 * Identifiers of layout resources, passed to setContentView, LayoutInflater.inflate or
 * view-binding inflation to build activity, dialog, fragment, include and list-item views. Each is
 * a compile-time constant inlined into callers.
 */
package com.example.test.wifi.data;

public final class R$layout {
    /**
     * Values rise by one from 2131492892 to 2131492901, then jump to 2131492926, so ids are not
     * contiguous across the list.
     */
    public static final int activity_main = 2131492892;
    public static final int activity_network_information = 2131492893;
    public static final int activity_network_information_loading = 2131492894;
    public static final int activity_network_test = 2131492895;
    public static final int activity_network_test_loading = 2131492896;
    public static final int activity_splash = 2131492897;
    public static final int activity_vpn_connection_result = 2131492898;
    public static final int activity_vpn_location = 2131492899;
    public static final int activity_wifi_connection_result = 2131492900;
    public static final int activity_wifi_network_information = 2131492901;
    public static final int dialog_android_version_q_prompt = 2131492926;
    public static final int dialog_vpn_connection_prompt = 2131492927;
    public static final int dialog_wifi_connecting = 2131492928;
    public static final int dialog_wifi_connection_input_password = 2131492929;
    /**
     * Two more gaps follow: 2131492929 to 2131492931 skips 2131492930, and 2131492932 to
     * 2131492934 skips 2131492933.
     */
    public static final int fragment_vpn_connection = 2131492931;
    public static final int fragment_wifi_connection = 2131492932;
    public static final int include_common_title_bar = 2131492934;
    public static final int include_large_size_native_ad = 2131492935;
    public static final int include_small_size_native_ad = 2131492936;
    public static final int include_sub_modules = 2131492937;
    /**
     * The item_list_* ids are contiguous, from 2131492938 to 2131492944, but code should still
     * name each field rather than compute one from another.
     */
    public static final int item_list_network_information = 2131492938;
    public static final int item_list_network_information_speed = 2131492939;
    public static final int item_list_network_test = 2131492940;
    public static final int item_list_vpn_location = 2131492941;
    public static final int item_list_wifi_connection_connected = 2131492942;
    public static final int item_list_wifi_connection_title = 2131492943;
    public static final int item_list_wifi_connection_unconnected = 2131492944;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$layout() {
    }
}

/*
 * Identifiers of mipmap image resources, passed to calls such as setImageResource to show icons
 * for the launcher, dialogs, ads, navigation buttons, network pages and location flags. The 62
 * constants run without a gap from 2131558401 to 2131558462 in declaration order. Being
 * compile-time constants, their values are copied into callers at compile time.
 */
package com.example.test.wifi.data;

public final class R$mipmap {
    /**
     * Neighbouring values differ by one, but only by layout of this table: code should use the
     * named field instead of adding offsets to another id.
     */
    public static final int ic_app_logo = 2131558401;
    public static final int ic_arrow_back = 2131558402;
    public static final int ic_arrow_next = 2131558403;
    public static final int ic_dialog_android_version_o_prompt_icon = 2131558404;
    public static final int ic_dialog_wifi_connecting_loading = 2131558405;
    public static final int ic_dialog_wifi_connection = 2131558406;
    public static final int ic_dialog_wifi_connection_close = 2131558407;
    public static final int ic_dialog_wifi_connection_input_password_password_invisible = 2131558408;
    public static final int ic_dialog_wifi_connection_input_password_password_visible = 2131558409;
    public static final int ic_dialog_wifi_connection_input_password_remember_pwd = 2131558410;
    public static final int ic_dialog_wifi_connection_input_password_remember_pwd_checked = 2131558411;
    /**
     * Large and small ad images come as symbol/placeholder pairs at consecutive values, e.g.
     * 2131558412 and 2131558413.
     */
    public static final int ic_large_size_ad_ad_symbol = 2131558412;
    public static final int ic_large_size_ad_placeholder = 2131558413;
    /**
     * ic_launcher (2131558414) plus one equals ic_launcher_foreground (2131558415) here, yet
     * nothing in the class ties them, so that sum must not be relied on.
     */
    public static final int ic_launcher = 2131558414;
    public static final int ic_launcher_foreground = 2131558415;
    public static final int ic_launcher_round = 2131558416;
    /**
     * Each navigation image has a checked and a normal variant as separate ids; picking between
     * them is left to the caller or to a selector resource.
     */
    public static final int ic_main_rb_vpn_checked = 2131558417;
    public static final int ic_main_rb_vpn_normal = 2131558418;
    public static final int ic_main_rb_wifi_checked = 2131558419;
    public static final int ic_main_rb_wifi_normal = 2131558420;
    /**
     * Each ic_network_information_* image is followed by an _available twin at the next value,
     * e.g. game at 2131558421 and game_available at 2131558422.
     */
    public static final int ic_network_information_game = 2131558421;
    public static final int ic_network_information_game_available = 2131558422;
    public static final int ic_network_information_message = 2131558423;
    public static final int ic_network_information_message_available = 2131558424;
    public static final int ic_network_information_video = 2131558425;
    public static final int ic_network_information_video_available = 2131558426;
    public static final int ic_network_information_wifi = 2131558427;
    public static final int ic_network_information_wifi_available = 2131558428;
    /**
     * The network-test group spans 2131558429 to 2131558431 and ends with the video-quality image.
     */
    public static final int ic_network_test_game = 2131558429;
    public static final int ic_network_test_video = 2131558430;
    public static final int ic_network_test_video_quality_max = 2131558431;
    public static final int ic_small_size_ad_ad_symbol = 2131558432;
    public static final int ic_small_size_ad_placeholder = 2131558433;
    public static final int ic_splash_head_icon = 2131558434;
    public static final int ic_splash_head_icon_background = 2131558435;
    public static final int ic_sub_module_network_information = 2131558436;
    public static final int ic_sub_module_network_test = 2131558437;
    public static final int ic_sub_module_vpn = 2131558438;
    public static final int ic_united_kingdom = 2131558439;
    public static final int ic_vpn_connection_failure = 2131558440;
    public static final int ic_vpn_connection_fragment_connected = 2131558441;
    public static final int ic_vpn_connection_fragment_server_container = 2131558442;
    public static final int ic_vpn_connection_fragment_unconnected = 2131558443;
    public static final int ic_vpn_connection_successful = 2131558444;
    /**
     * Location images run from 2131558445 to 2131558454; smart_server and unknown sit among the
     * country entries in the same range.
     */
    public static final int ic_vpn_location_australia = 2131558445;
    public static final int ic_vpn_location_canada = 2131558446;
    public static final int ic_vpn_location_france = 2131558447;
    public static final int ic_vpn_location_germany = 2131558448;
    public static final int ic_vpn_location_italy = 2131558449;
    public static final int ic_vpn_location_japan = 2131558450;
    public static final int ic_vpn_location_singapore = 2131558451;
    public static final int ic_vpn_location_smart_server = 2131558452;
    public static final int ic_vpn_location_united_states = 2131558453;
    public static final int ic_vpn_location_unknown = 2131558454;
    /**
     * The Wi-Fi images close the table, with connected and unconnected lock and symbol variants as
     * distinct ids up to 2131558462.
     */
    public static final int ic_wifi_connection_connected_lock = 2131558455;
    public static final int ic_wifi_connection_connected_wifi_symbol = 2131558456;
    public static final int ic_wifi_connection_fragment_icon = 2131558457;
    public static final int ic_wifi_connection_not_found_wifi = 2131558458;
    public static final int ic_wifi_connection_result_failure = 2131558459;
    public static final int ic_wifi_connection_result_successful = 2131558460;
    public static final int ic_wifi_connection_unconnected_lock = 2131558461;
    public static final int ic_wifi_connection_unconnected_wifi_symbol = 2131558462;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$mipmap() {
    }
}

/*
 * Identifiers of views in the app's layouts, passed to findViewById and view-binding code to
 * locate widgets. Some fields get their value inline and are compile-time constants; the rest are
 * blank finals assigned in the static initializer and are read at runtime. Both kinds hold plain
 * ints, but only the inline ones can appear as switch case labels or in other constant
 * expressions. Values ascend in name order across the whole class, from bottomNavigationView at
 * 2131296355 to vpn_container at 2131296881, whichever way they are assigned.
 */
package com.example.test.wifi.data;

public final class R$id {
    /**
     * Blank final: Java requires it to be assigned exactly once in the static block below, or the
     * class does not compile.
     */
    public static final int bottomNavigationView;
    public static final int cbx_remember_password;
    public static final int connection_btn;
    public static final int et_input_password;
    /**
     * Inline initializer makes this a constant variable, so callers inline 2131296514 and a switch
     * on a view id may use it as a case label.
     */
    public static final int image = 2131296514;
    public static final int include_ad_layout;
    public static final int include_sub_modules;
    public static final int iv_back;
    public static final int iv_close_btn;
    public static final int iv_flag = 2131296527;
    public static final int iv_game = 2131296528;
    public static final int iv_icon = 2131296529;
    public static final int iv_icon_background = 2131296530;
    public static final int iv_image = 2131296531;
    public static final int iv_large = 2131296532;
    /**
     * Blank finals such as this one are not constant expressions, so a click handler must test
     * them with if/else rather than switch cases.
     */
    public static final int iv_loading;
    public static final int iv_more = 2131296534;
    public static final int iv_network_information_image = 2131296535;
    public static final int iv_network_test_image = 2131296536;
    public static final int iv_small = 2131296537;
    public static final int iv_target_server_flag;
    public static final int iv_video_quality = 2131296539;
    public static final int iv_vpn_connection = 2131296540;
    public static final int iv_vpn_connection_prompt = 2131296541;
    public static final int iv_vpn_connection_state;
    public static final int iv_vpn_image;
    public static final int iv_wifi_connection = 2131296544;
    public static final int iv_wifi_connection_result;
    public static final int lottie_animation_view;
    public static final int pb_loading;
    public static final int pb_loading_view;
    public static final int rb_main_vpn;
    public static final int rb_main_wifi;
    public static final int rg_main_navigation = 2131296688;
    public static final int rv_network_information;
    public static final int rv_network_test;
    public static final int rv_servers;
    public static final int rv_speed;
    public static final int rv_wifi;
    /**
     * Inline constant like image; being a view id it can also serve as a key for
     * View.setTag/getTag without clashing with other ids.
     */
    public static final int singleClickId = 2131296732;
    public static final int srl;
    public static final int srl_refresh;
    public static final int text = 2131296789;
    public static final int title_bar;
    public static final int tv_back_btn;
    public static final int tv_btn = 2131296823;
    public static final int tv_cancel_btn;
    public static final int tv_community_network_ping;
    /**
     * Ids here are interleaved: this inline 2131296826 follows the static-block
     * tv_community_network_ping at 2131296825, so both kinds share one numbering.
     */
    public static final int tv_community_network_ping_desc = 2131296826;
    public static final int tv_confirm_btn;
    public static final int tv_count_down;
    public static final int tv_country = 2131296829;
    public static final int tv_desc = 2131296830;
    public static final int tv_empty_view;
    public static final int tv_key = 2131296832;
    public static final int tv_network_information_label = 2131296833;
    public static final int tv_network_information_text = 2131296834;
    public static final int tv_network_test_text = 2131296835;
    public static final int tv_prompt_content = 2131296836;
    public static final int tv_router_ping;
    public static final int tv_router_ping_desc = 2131296838;
    public static final int tv_speed;
    public static final int tv_speed_game_label = 2131296840;
    public static final int tv_target_server_country;
    public static final int tv_text = 2131296842;
    public static final int tv_title;
    public static final int tv_total_game_ping;
    public static final int tv_total_game_ping_desc = 2131296845;
    public static final int tv_try_btn;
    public static final int tv_value = 2131296847;
    public static final int tv_video_quality_prompt;
    public static final int tv_video_speed_label = 2131296849;
    public static final int tv_vpn_connection_state;
    public static final int tv_vpn_server_country;
    public static final int tv_vpn_text;
    public static final int tv_wifi_connection_name;
    public static final int tv_wifi_connection_result;
    public static final int tv_wifi_connection_state;
    public static final int view_divider = 2131296863;
    public static final int view_game_rel_background = 2131296864;
    public static final int view_network_information_background;
    public static final int view_network_test_background;
    public static final int view_pager;
    public static final int view_server_container;
    public static final int view_speed_background = 2131296870;
    public static final int view_status;
    public static final int view_vpn_background;
    public static final int view_wifi_info_background = 2131296878;
    public static final int vpn_container;

    static {
        include_ad_layout = 2131296516;
        include_sub_modules = 2131296517;
        iv_back = 2131296525;
        iv_close_btn = 2131296526;
        // tv_try_btn gets 2131296846, sitting between tv_total_game_ping_desc (2131296845) and
        // tv_value (2131296847), so its out-of-place assignment still fits the name-ordered
        // numbering.
        tv_try_btn = 2131296846;
        iv_loading = 2131296533;
        pb_loading = 2131296669;
        rb_main_vpn = 2131296681;
        rb_main_wifi = 2131296682;
        // bottomNavigationView holds the smallest id in the class, 2131296355.
        bottomNavigationView = 2131296355;
        title_bar = 2131296808;
        rv_network_information = 2131296695;
        rv_network_test = 2131296696;
        rv_speed = 2131296698;
        view_network_information_background = 2131296865;
        view_network_test_background = 2131296866;
        view_pager = 2131296868;
        view_server_container = 2131296869;
        rv_servers = 2131296697;
        view_status = 2131296871;
        rv_wifi = 2131296699;
        tv_title = 2131296843;
        tv_confirm_btn = 2131296827;
        tv_cancel_btn = 2131296824;
        et_input_password = 2131296470;
        cbx_remember_password = 2131296373;
        srl = 2131296755;
        srl_refresh = 2131296756;
        tv_speed = 2131296839;
        tv_router_ping = 2131296837;
        tv_total_game_ping = 2131296844;
        tv_community_network_ping = 2131296825;
        view_vpn_background = 2131296877;
        // vpn_container holds the largest id in the class, 2131296881.
        vpn_container = 2131296881;
        tv_count_down = 2131296828;
        iv_vpn_connection_state = 2131296542;
        tv_vpn_connection_state = 2131296850;
        pb_loading_view = 2131296670;
        iv_vpn_image = 2131296543;
        tv_back_btn = 2131296822;
        tv_wifi_connection_name = 2131296853;
        tv_wifi_connection_state = 2131296855;
        iv_wifi_connection_result = 2131296545;
        tv_wifi_connection_result = 2131296854;
        iv_target_server_flag = 2131296538;
        tv_target_server_country = 2131296841;
        tv_vpn_server_country = 2131296851;
        connection_btn = 2131296410;
        lottie_animation_view = 2131296571;
        tv_vpn_text = 2131296852;
        tv_video_quality_prompt = 2131296848;
        // Any new blank final declared above needs its own assignment in this block; a missing or
        // doubled assignment is a compile error.
        tv_empty_view = 2131296831;
    }

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$id() {
    }
}

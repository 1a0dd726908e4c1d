/*
 * Holds named integer ids that code passes to Context.getText, as the popups in this package do
 * for their row labels. Some fields take their value directly in the declaration; others are
 * declared blank and assigned in the static block at the end. Every id the shown popups read
 * (about, clear_ads, recorder_library, settings, three_min, five_min, ten_min) is one of the
 * static-block fields. The two kinds behave differently under Java's constant rules, which matters
 * when adding or changing an entry.
 */
package com.zenrimex.carcamcorder.core;

/**
 * All members are static, so callers use the class name directly and never need an instance.
 */
public final class StringRes {
    /**
     * A blank final like this one is not a compile-time constant. Callers read its value from this
     * class at run time instead of copying it into their own class files. It cannot be used as a
     * switch case label, and any switch on these ids must use if/else chains instead.
     */
    public static final int a_total_of;
    /**
     * An initializer written in the declaration makes this a compile-time constant. javac copies
     * the number into every class that uses it, so if the value changes, those classes must be
     * recompiled too. Unlike the blank finals, it can be used as a case label or an annotation
     * value.
     */
    public static final int abc_action_bar_home_description = 2131689473;
    public static final int abc_action_bar_up_description = 2131689474;
    public static final int abc_action_menu_overflow_description = 2131689475;
    public static final int abc_action_mode_done = 2131689476;
    public static final int abc_activity_chooser_view_see_all = 2131689477;
    public static final int abc_activitychooserview_choose_application = 2131689478;
    public static final int abc_capital_off = 2131689479;
    public static final int abc_capital_on = 2131689480;
    public static final int abc_menu_alt_shortcut_label = 2131689481;
    public static final int abc_menu_ctrl_shortcut_label = 2131689482;
    public static final int abc_menu_delete_shortcut_label = 2131689483;
    public static final int abc_menu_enter_shortcut_label = 2131689484;
    public static final int abc_menu_function_shortcut_label = 2131689485;
    public static final int abc_menu_meta_shortcut_label = 2131689486;
    public static final int abc_menu_shift_shortcut_label = 2131689487;
    public static final int abc_menu_space_shortcut_label = 2131689488;
    public static final int abc_menu_sym_shortcut_label = 2131689489;
    public static final int abc_prepend_shortcut_label = 2131689490;
    public static final int abc_search_hint = 2131689491;
    public static final int abc_searchview_description_clear = 2131689492;
    public static final int abc_searchview_description_query = 2131689493;
    public static final int abc_searchview_description_search = 2131689494;
    public static final int abc_searchview_description_submit = 2131689495;
    public static final int abc_searchview_description_voice = 2131689496;
    public static final int abc_shareactionprovider_share_with = 2131689497;
    public static final int abc_shareactionprovider_share_with_application = 2131689498;
    public static final int abc_toolbar_collapse_description = 2131689499;
    /**
     * Label of the third MoreFunctionPopup row, which opens AboutPopup; its value is set in the
     * static block.
     */
    public static final int about;
    public static final int altitude;
    public static final int app_name;
    public static final int appbar_scrolling_view_behavior = 2131689504;
    public static final int attachment_summary_off = 2131689505;
    public static final int attachment_summary_on = 2131689506;
    public static final int attachment_title = 2131689507;
    public static final int average_speed = 2131689508;
    public static final int bottom_sheet_behavior = 2131689509;
    public static final int camera_unavailable = 2131689510;
    public static final int character_counter_content_description = 2131689511;
    public static final int character_counter_overflowed_content_description = 2131689512;
    public static final int character_counter_pattern = 2131689513;
    public static final int chip_text = 2131689514;
    /**
     * Label of the fourth MoreFunctionPopup row. That row is added only when ProVersionChecker
     * reports a non-pro build.
     */
    public static final int clear_ads;
    public static final int clear_text_end_icon_content_description = 2131689516;
    public static final int clip_length = 2131689517;
    /**
     * These Google Play services entries all carry inline values, so they are compile-time
     * constants like the other inline fields.
     */
    public static final int common_google_play_services_enable_button = 2131689518;
    public static final int common_google_play_services_enable_text = 2131689519;
    public static final int common_google_play_services_enable_title = 2131689520;
    public static final int common_google_play_services_install_button = 2131689521;
    public static final int common_google_play_services_install_text = 2131689522;
    public static final int common_google_play_services_install_title = 2131689523;
    public static final int common_google_play_services_notification_channel_name = 2131689524;
    public static final int common_google_play_services_notification_ticker = 2131689525;
    public static final int common_google_play_services_unknown_issue = 2131689526;
    public static final int common_google_play_services_unsupported_text = 2131689527;
    public static final int common_google_play_services_update_button = 2131689528;
    public static final int common_google_play_services_update_text = 2131689529;
    public static final int common_google_play_services_update_title = 2131689530;
    public static final int common_google_play_services_updating_text = 2131689531;
    public static final int common_google_play_services_wear_update_text = 2131689532;
    public static final int common_open_on_phone = 2131689533;
    public static final int common_signin_button_text = 2131689534;
    public static final int common_signin_button_text_long = 2131689535;
    public static final int copy = 2131689536;
    public static final int copy_right = 2131689537;
    public static final int driving_distance = 2131689539;
    public static final int dummy_button = 2131689540;
    public static final int dummy_content = 2131689541;
    public static final int duration;
    public static final int east;
    public static final int ending_point = 2131689544;
    public static final int error_icon_content_description = 2131689545;
    /**
     * The field name is used exactly as spelled; renaming it means updating every reference to it.
     */
    public static final int esitimatedSizePerHour;
    public static final int estimatedRecordTime;
    public static final int expand_button_title = 2131689548;
    public static final int exposed_dropdown_menu_content_description = 2131689549;
    public static final int fab_transformation_scrim_behavior = 2131689550;
    public static final int fab_transformation_sheet_behavior = 2131689551;
    /**
     * Label of the second VideoClipLengthPopup row, so a tap on it reports position 1.
     */
    public static final int five_min;
    public static final int follow_me;
    /**
     * Blank final like follow_me, so it is read at run time; its value is assigned in the static
     * block.
     */
    public static final int follow_me_url;
    public static final int google_maps_key = 2131689560;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689562;
    public static final int hour;
    public static final int icon_content_description = 2131689564;
    public static final int km;
    public static final int max_speed = 2131689566;
    public static final int max_storage = 2131689567;
    public static final int messages_header = 2131689568;
    public static final int meter;
    public static final int min_speed = 2131689570;
    public static final int minute;
    public static final int more = 2131689572;
    /**
     * The mtrl_ entries are inline constants, and none of them is read by the popups in this
     * package.
     */
    public static final int mtrl_badge_numberless_content_description = 2131689573;
    public static final int mtrl_chip_close_icon_content_description = 2131689574;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131689575;
    public static final int mtrl_picker_a11y_next_month = 2131689576;
    public static final int mtrl_picker_a11y_prev_month = 2131689577;
    public static final int mtrl_picker_announce_current_selection = 2131689578;
    public static final int mtrl_picker_cancel = 2131689579;
    public static final int mtrl_picker_confirm = 2131689580;
    public static final int mtrl_picker_date_header_selected = 2131689581;
    public static final int mtrl_picker_date_header_title = 2131689582;
    public static final int mtrl_picker_date_header_unselected = 2131689583;
    public static final int mtrl_picker_day_of_week_column_header = 2131689584;
    public static final int mtrl_picker_invalid_format = 2131689585;
    public static final int mtrl_picker_invalid_format_example = 2131689586;
    public static final int mtrl_picker_invalid_format_use = 2131689587;
    public static final int mtrl_picker_invalid_range = 2131689588;
    public static final int mtrl_picker_navigate_to_year_description = 2131689589;
    public static final int mtrl_picker_out_of_range = 2131689590;
    public static final int mtrl_picker_range_header_only_end_selected = 2131689591;
    public static final int mtrl_picker_range_header_only_start_selected = 2131689592;
    public static final int mtrl_picker_range_header_selected = 2131689593;
    public static final int mtrl_picker_range_header_title = 2131689594;
    public static final int mtrl_picker_range_header_unselected = 2131689595;
    public static final int mtrl_picker_save = 2131689596;
    public static final int mtrl_picker_text_input_date_hint = 2131689597;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131689598;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131689599;
    public static final int mtrl_picker_text_input_day_abbr = 2131689600;
    public static final int mtrl_picker_text_input_month_abbr = 2131689601;
    public static final int mtrl_picker_text_input_year_abbr = 2131689602;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131689603;
    public static final int mtrl_picker_toggle_to_day_selection = 2131689604;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131689605;
    public static final int mtrl_picker_toggle_to_year_selection = 2131689606;
    /**
     * The compass-point ids (north, east, south, west and their combinations) are all blank finals
     * filled in the static block.
     */
    public static final int north;
    public static final int north_east;
    public static final int north_west;
    public static final int not_set = 2131689610;
    public static final int official_site;
    public static final int official_website;
    public static final int password_toggle_content_description = 2131689613;
    public static final int path_password_eye = 2131689614;
    public static final int path_password_eye_mask_strike_through = 2131689615;
    public static final int path_password_eye_mask_visible = 2131689616;
    public static final int path_password_strike_through = 2131689617;
    public static final int permission_audio_rationale = 2131689618;
    public static final int permission_camera_rationale = 2131689619;
    public static final int permission_location_rationale = 2131689620;
    /**
     * Blank final, so it is resolved at run time like the other static-block ids.
     */
    public static final int permissions_not_granted;
    public static final int preference_copied = 2131689622;
    public static final int rate_app;
    public static final int ready;
    /**
     * Label of the first MoreFunctionPopup row, position 0, whose tap starts LibraryActivity.
     */
    public static final int recorder_library;
    public static final int reply_title = 2131689627;
    public static final int resolution = 2131689628;
    public static final int search_menu_title = 2131689636;
    /**
     * Label of the second MoreFunctionPopup row, position 1, whose tap shows SettingsPopup.
     */
    public static final int settings;
    public static final int share_friend = 2131689638;
    public static final int signature_title = 2131689639;
    public static final int south;
    public static final int south_east;
    public static final int south_west;
    public static final int speed_unit;
    public static final int starting_point = 2131689644;
    public static final int status_bar_notification_info_overflow = 2131689645;
    public static final int storage_unavailable;
    public static final int summary_collapsed_preference_list = 2131689647;
    public static final int sync_header = 2131689648;
    public static final int sync_title = 2131689649;
    /**
     * Label of the third VideoClipLengthPopup row, reported as position 2.
     */
    public static final int ten_min;
    /**
     * Label of the first VideoClipLengthPopup row, reported as position 0.
     */
    public static final int three_min;
    public static final int title_activity_library = 2131689652;
    public static final int title_activity_maps = 2131689653;
    public static final int title_activity_settings = 2131689654;
    public static final int title_activity_splash = 2131689655;
    public static final int trips;
    public static final int v7_preference_off = 2131689657;
    public static final int v7_preference_on = 2131689658;
    /**
     * Last declared field; like every field without an initializer, it must get exactly one
     * assignment in the static block.
     */
    public static final int west;

    static {
        // The first blank final gets its value here. The assignments follow the same order as the
        // declarations above, which makes a missing entry easier to spot.
        a_total_of = 2131689472;
        about = 2131689500;
        altitude = 2131689501;
        app_name = 2131689503;
        // MoreFunctionPopup reads this value whenever it builds its non-pro fourth row.
        clear_ads = 2131689515;
        duration = 2131689542;
        east = 2131689543;
        esitimatedSizePerHour = 2131689546;
        estimatedRecordTime = 2131689547;
        five_min = 2131689553;
        follow_me = 2131689554;
        follow_me_url = 2131689555;
        hour = 2131689563;
        km = 2131689565;
        meter = 2131689569;
        minute = 2131689571;
        north = 2131689607;
        north_east = 2131689608;
        north_west = 2131689609;
        official_site = 2131689611;
        official_website = 2131689612;
        permissions_not_granted = 2131689621;
        rate_app = 2131689624;
        ready = 2131689625;
        // Read by MoreFunctionPopup for its first row label.
        recorder_library = 2131689626;
        // Read by MoreFunctionPopup for its second row label.
        settings = 2131689637;
        south = 2131689640;
        south_east = 2131689641;
        south_west = 2131689642;
        speed_unit = 2131689643;
        storage_unavailable = 2131689646;
        // The three clip-length ids are grouped here together with the other blank finals, not
        // with the inline constants.
        ten_min = 2131689650;
        three_min = 2131689651;
        trips = 2131689656;
        // Final assignment. After this, every blank final in the class has a value.
        west = 2131689659;
    }
}

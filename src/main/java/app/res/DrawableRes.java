/*
 * Holds a fixed int for each named drawable entry, as static final fields that other code reads by
 * name. Two ways of giving the value are mixed here. Fields with an initializer on the declaration
 * are compile-time constants. Blank fields get their value in the static block, which the JVM runs
 * once when the class is first initialized. Every value is distinct, and values rise with
 * declaration order from 2131099695 for the first name to 2131100002 for the last, with gaps
 * between groups.
 */
package app.res;

/**
 * The class is final, so it cannot be subclassed. All members are static, so an instance, which
 * the implicit public constructor still allows, carries no state.
 */
public final class DrawableRes {
    /**
     * Blank final: Java requires exactly one assignment, made in the static block below
     * (2131099695), and a second assignment or none at all is a compile error. Since it is not a
     * constant variable, it cannot be used as a switch case label.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Initialized on its declaration, so it is a constant variable: javac copies 2131099696 into
     * each class that reads it. A changed value only reaches those classes once they are
     * recompiled.
     */
    public static final int abc_action_bar_item_background_material = 2131099696;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Values step by one per declared name where no name is skipped: the field above gets
     * 2131099699 in the static block, then this one is 2131099700 and the next is 2131099701.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131099700;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131099701;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131099706;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131099707;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131099708;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131099709;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131099713;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131099717;
    public static final int abc_ic_clear_material = 2131099718;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131099720;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131099723;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131099727;
    public static final int abc_ic_star_black_16dp = 2131099728;
    public static final int abc_ic_star_black_36dp = 2131099729;
    public static final int abc_ic_star_black_48dp = 2131099730;
    public static final int abc_ic_star_half_black_16dp = 2131099731;
    public static final int abc_ic_star_half_black_36dp = 2131099732;
    public static final int abc_ic_star_half_black_48dp = 2131099733;
    public static final int abc_ic_voice_search_api_material = 2131099734;
    public static final int abc_item_background_holo_dark = 2131099735;
    public static final int abc_item_background_holo_light = 2131099736;
    public static final int abc_list_divider_material = 2131099737;
    /**
     * Its value 2131099738 comes from the static block, yet it still sits in order between
     * 2131099737 on the line above and 2131099739 on the line below, so both ways of assignment
     * share one numbering.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131099739;
    public static final int abc_list_longpressed_holo = 2131099740;
    public static final int abc_list_pressed_holo_dark = 2131099741;
    public static final int abc_list_pressed_holo_light = 2131099742;
    public static final int abc_list_selector_background_transition_holo_dark = 2131099743;
    public static final int abc_list_selector_background_transition_holo_light = 2131099744;
    public static final int abc_list_selector_disabled_holo_dark = 2131099745;
    public static final int abc_list_selector_disabled_holo_light = 2131099746;
    public static final int abc_list_selector_holo_dark = 2131099747;
    public static final int abc_list_selector_holo_light = 2131099748;
    /**
     * This line and the four below get 2131099749 to 2131099753, all set in the static block, so
     * none of the five can serve as a switch case label or be inlined into callers.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131099754;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099755;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099756;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131099757;
    public static final int abc_scrubber_track_mtrl_alpha = 2131099758;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131099767;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * Last of the abc_ names. The next field jumps from 2131099780 to 2131099784, so 2131099781 to
     * 2131099783 belong to no name in this class.
     */
    public static final int abc_vector_test = 2131099780;
    public static final int btn_checkbox_checked_mtrl = 2131099784;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131099785;
    public static final int btn_checkbox_unchecked_mtrl = 2131099786;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131099787;
    public static final int btn_radio_off_mtrl = 2131099788;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131099789;
    public static final int btn_radio_on_mtrl = 2131099790;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131099791;
    /**
     * Another gap: from 2131099791 above to 2131099987 here, 195 values have no field.
     */
    public static final int notification_action_background = 2131099987;
    public static final int notification_bg = 2131099988;
    public static final int notification_bg_low = 2131099989;
    public static final int notification_bg_low_normal = 2131099990;
    public static final int notification_bg_low_pressed = 2131099991;
    public static final int notification_bg_normal = 2131099992;
    public static final int notification_bg_normal_pressed = 2131099993;
    public static final int notification_icon_background = 2131099994;
    public static final int notification_template_icon_bg = 2131099995;
    public static final int notification_template_icon_low_bg = 2131099996;
    public static final int notification_tile_bg = 2131099997;
    public static final int notify_panel_notification_icon_bg = 2131099998;
    /**
     * Skips 2131099999 and 2131100000 after 2131099998. The field below, at 2131100002, is the
     * highest value in the class.
     */
    public static final int tooltip_frame_dark = 2131100001;
    public static final int tooltip_frame_light = 2131100002;

    static {
        // Runs once, during class initialization triggered by the first read of one of these blank
        // fields or another first active use. Reads of the declaration-initialized fields are
        // inlined and do not trigger it. The order of assignments here has no effect on the
        // values, since each is a literal.
        abc_ab_share_pack_mtrl_alpha = 2131099695;
        abc_btn_borderless_material = 2131099697;
        abc_btn_check_material = 2131099698;
        abc_btn_check_material_anim = 2131099699;
        abc_btn_colored_material = 2131099702;
        abc_btn_default_mtrl_shape = 2131099703;
        abc_btn_radio_material = 2131099704;
        abc_btn_radio_material_anim = 2131099705;
        abc_cab_background_internal_bg = 2131099710;
        abc_cab_background_top_material = 2131099711;
        abc_cab_background_top_mtrl_alpha = 2131099712;
        abc_dialog_material_background = 2131099714;
        abc_edit_text_material = 2131099715;
        abc_ic_ab_back_material = 2131099716;
        abc_ic_commit_search_api_mtrl_alpha = 2131099719;
        abc_ic_menu_copy_mtrl_am_alpha = 2131099721;
        abc_ic_menu_cut_mtrl_alpha = 2131099722;
        abc_ic_menu_paste_mtrl_am_alpha = 2131099724;
        abc_ic_menu_selectall_mtrl_alpha = 2131099725;
        abc_ic_menu_share_mtrl_alpha = 2131099726;
        abc_list_divider_mtrl_alpha = 2131099738;
        abc_menu_hardkey_panel_mtrl_mult = 2131099749;
        abc_popup_background_mtrl_mult = 2131099750;
        abc_ratingbar_indicator_material = 2131099751;
        abc_ratingbar_material = 2131099752;
        abc_ratingbar_small_material = 2131099753;
        abc_seekbar_thumb_material = 2131099759;
        abc_seekbar_tick_mark_material = 2131099760;
        abc_seekbar_track_material = 2131099761;
        abc_spinner_mtrl_am_alpha = 2131099762;
        abc_spinner_textfield_background_material = 2131099763;
        abc_switch_thumb_material = 2131099764;
        abc_switch_track_mtrl_alpha = 2131099765;
        abc_tab_indicator_material = 2131099766;
        abc_text_cursor_material = 2131099768;
        abc_text_select_handle_left_mtrl_dark = 2131099769;
        abc_text_select_handle_left_mtrl_light = 2131099770;
        abc_text_select_handle_middle_mtrl_dark = 2131099771;
        abc_text_select_handle_middle_mtrl_light = 2131099772;
        abc_text_select_handle_right_mtrl_dark = 2131099773;
        abc_text_select_handle_right_mtrl_light = 2131099774;
        abc_textfield_activated_mtrl_alpha = 2131099775;
        abc_textfield_default_mtrl_alpha = 2131099776;
        abc_textfield_search_activated_mtrl_alpha = 2131099777;
        abc_textfield_search_default_mtrl_alpha = 2131099778;
        // Last blank field to be set. A blank field left out of this block would fail to compile,
        // so any new blank field needs its assignment here.
        abc_textfield_search_material = 2131099779;
    }
}

/*
 * Holds integer identifiers for layouts and views as named constants in two nested holder classes,
 * so other code can refer to a layout or view by field name instead of by a raw number. The
 * classes keep no state beyond these static final fields and contain no methods. The only work
 * done at run time is class initialization, where each holder's static block assigns the few
 * fields declared without a value. Those fields are set once, before any read through the class
 * completes, and never change afterwards.
 */
package com.pelrara.android.common.resources;

/**
 * Layout and view resource ids.
 */
public final class ResourceIds {
    /**
     * Layout ids, whose values rise in the same order as the fields are listed, from 2130903040 at
     * the top to 2130903441 at the end; keeping that order makes a misplaced or reused value easy
     * to spot.
     */
    public static final class LayoutIds {
        /**
         * A field with a literal initializer is a compile-time constant, so javac copies its
         * number into every class that reads it; after changing a value here, those readers must
         * be recompiled too, or they keep the old number.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_alert_dialog_title_material = 2130903051;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * This is a blank final, assigned in the static block below rather than here, so it is not
         * a constant expression. Readers load it at run time instead of inlining it, and it cannot
         * be used as a switch case label. Removing that assignment is a compile error.
         */
        public static final int advanced_form_activity;
        /**
         * Values are not dense, as in the jump from 2130903115 to 2130903171 at the next field, so
         * an id can't be found by adding an offset to a neighbouring one.
         */
        public static final int app_dialog_item = 2130903115;
        public static final int config_wizard = 2130903171;
        public static final int download_update = 2130903204;
        public static final int file_browser = 2130903212;
        public static final int file_icon = 2130903218;
        public static final int fingerprint_dialog_container = 2130903232;
        public static final int fingerprint_dialog_content = 2130903233;
        public static final int log_viewer = 2130903299;
        /**
         * The notification_* fields from here down to notification_template_part_time form one
         * unbroken run, 2130903328 through 2130903342, which is fifteen values for fifteen fields.
         */
        public static final int notification_action = 2130903328;
        public static final int notification_action_tombstone = 2130903329;
        public static final int notification_media_action = 2130903330;
        public static final int notification_media_cancel_action = 2130903331;
        public static final int notification_template_big_media = 2130903332;
        public static final int notification_template_big_media_custom = 2130903333;
        public static final int notification_template_big_media_narrow = 2130903334;
        public static final int notification_template_big_media_narrow_custom = 2130903335;
        public static final int notification_template_custom_big = 2130903336;
        public static final int notification_template_icon_group = 2130903337;
        public static final int notification_template_lines_media = 2130903338;
        public static final int notification_template_media = 2130903339;
        public static final int notification_template_media_custom = 2130903340;
        public static final int notification_template_part_chronometer = 2130903341;
        public static final int notification_template_part_time = 2130903342;
        public static final int select_dialog_item_material = 2130903391;
        public static final int select_dialog_multichoice_material = 2130903392;
        public static final int select_dialog_singlechoice_material = 2130903393;
        public static final int support_simple_spinner_dropdown_item = 2130903408;
        /**
         * This is the highest layout value, 2130903441; a field added after it in name order
         * should keep the values rising.
         */
        public static final int web_auth_activity = 2130903441;

        static {
            // Runs once when LayoutIds is first initialized. The value 2130903113 sits between
            // abc_select_dialog_material (2130903066) and app_dialog_item (2130903115), so the
            // ascending order still holds even though the value is set here.
            advanced_form_activity = 2130903113;
        }
    }

    /**
     * View ids. Unlike LayoutIds, these values do not follow the listing order: action_bar holds
     * 2131427715, and the next field, action_bar_activity_content, holds the smaller 2131427335.
     */
    public static final class ViewIds {
        /**
         * A blank final, like the layout field above, assigned in this class's static block. It is
         * therefore read at run time rather than inlined, and it is not usable as a switch case
         * label.
         */
        public static final int AdvancedFormWebView;
        /**
         * Java names are case-sensitive, so ScrollView (2131428004) and scrollView (2131427695)
         * are two separate fields with different values; choosing the wrong one still compiles.
         */
        public static final int ScrollView = 2131428004;
        public static final int action0 = 2131428314;
        public static final int action_bar = 2131427715;
        public static final int action_bar_activity_content = 2131427335;
        public static final int action_bar_container = 2131427714;
        public static final int action_bar_root = 2131427710;
        public static final int action_bar_spinner = 2131427336;
        public static final int action_bar_subtitle = 2131427681;
        public static final int action_bar_title = 2131427680;
        public static final int action_container = 2131428311;
        public static final int action_context_bar = 2131427716;
        public static final int action_divider = 2131428318;
        public static final int action_image = 2131428312;
        public static final int action_menu_divider = 2131427337;
        public static final int action_menu_presenter = 2131427338;
        public static final int action_mode_bar = 2131427712;
        public static final int action_mode_bar_stub = 2131427711;
        public static final int action_mode_close_button = 2131427682;
        public static final int action_text = 2131428313;
        public static final int actions = 2131428327;
        public static final int activity_chooser_view_content = 2131427683;
        public static final int add = 2131427630;
        public static final int alertTitle = 2131427703;
        public static final int always = 2131427663;
        public static final int beginning = 2131427659;
        public static final int bottom = 2131427638;
        public static final int buttonPanel = 2131427690;
        /**
         * button_cancel (2131427845), cancelButton (2131427874) and cancel_button (2131428155) are
         * three distinct fields with three different values, so the spelling picks which view is
         * meant.
         */
        public static final int button_cancel = 2131427845;
        public static final int button_next = 2131428016;
        /**
         * Another blank final, set in the static block below. Code that needs a constant
         * expression, such as a case label, cannot use it.
         */
        public static final int cancelButton;
        public static final int cancel_action = 2131428315;
        public static final int cancel_button = 2131428155;
        public static final int checkbox = 2131427706;
        public static final int chronometer = 2131428323;
        public static final int closeButton = 2131428076;
        public static final int collapseActionView = 2131427664;
        public static final int config_buttons = 2131428015;
        public static final int config_header = 2131428005;
        public static final int config_header_icon = 2131428006;
        public static final int config_header_text = 2131428007;
        public static final int config_input_fields = 2131428008;
        public static final int contentPanel = 2131427693;
        public static final int custom = 2131427700;
        public static final int customPanel = 2131427699;
        public static final int decor_content_parent = 2131427713;
        public static final int default_activity_button = 2131427686;
        public static final int disableHome = 2131427618;
        public static final int download_buttons = 2131428056;
        public static final int download_cancel = 2131428057;
        public static final int download_message = 2131428055;
        public static final int download_yes = 2131428058;
        public static final int edit_query = 2131427717;
        public static final int end = 2131427642;
        public static final int end_padder = 2131428331;
        public static final int enter_password = 2131428013;
        /**
         * enter_server_address, enter_user_name and enter_password hold 2131428009, 2131428011 and
         * 2131428013, and each is followed by its matching field (server_address, user_name,
         * password) one value higher. The names differ only by the enter_ prefix, so check which
         * of the pair is meant.
         */
        public static final int enter_server_address = 2131428009;
        public static final int enter_user_name = 2131428011;
        public static final int expand_activities_button = 2131427684;
        public static final int expanded_menu = 2131427705;
        /**
         * fileGrid, pathText, headerAndGrid, closeButton and saveButton hold nearby values from
         * 2131428074 to 2131428078, while fileView, iconImageView and fileNameTextView sit in a
         * separate run from 2131428106 to 2131428108.
         */
        public static final int fileGrid = 2131428077;
        public static final int fileNameTextView = 2131428108;
        public static final int fileView = 2131428106;
        public static final int fingerprint_container = 2131428157;
        public static final int fingerprint_icon = 2131428158;
        public static final int fingerprint_status = 2131428159;
        public static final int headerAndGrid = 2131428074;
        public static final int home = 2131427513;
        public static final int homeAsUp = 2131427619;
        public static final int icon = 2131427688;
        public static final int iconImageView = 2131428107;
        public static final int icon_group = 2131428328;
        public static final int ifRoom = 2131427665;
        public static final int image = 2131427685;
        public static final int info = 2131428324;
        public static final int line1 = 2131428329;
        public static final int line3 = 2131428330;
        public static final int listMode = 2131427615;
        public static final int list_item = 2131427687;
        /**
         * logViewer_emptyView is one above logViewer_webView (2131428250); both are distinct from
         * webView and AdvancedFormWebView, so a lookup by one of these names never returns
         * another's view.
         */
        public static final int logViewer_emptyView = 2131428251;
        public static final int logViewer_webView = 2131428250;
        public static final int media_actions = 2131428317;
        public static final int middle = 2131427660;
        public static final int multiply = 2131427631;
        public static final int never = 2131427666;
        public static final int none = 2131427620;
        public static final int normal = 2131427616;
        public static final int notification_background = 2131428325;
        public static final int notification_main_column = 2131428320;
        public static final int notification_main_column_container = 2131428319;
        public static final int package_description = 2131427878;
        public static final int package_icon = 2131427877;
        public static final int parentPanel = 2131427692;
        public static final int password = 2131428014;
        public static final int pathText = 2131428075;
        public static final int progress_circular = 2131427563;
        public static final int progress_horizontal = 2131427564;
        public static final int radio = 2131427708;
        public static final int right_icon = 2131428326;
        public static final int right_side = 2131428321;
        public static final int saveButton = 2131428078;
        public static final int screen = 2131427632;
        public static final int scrollIndicatorDown = 2131427698;
        public static final int scrollIndicatorUp = 2131427694;
        public static final int scrollView = 2131427695;
        public static final int search_badge = 2131427719;
        public static final int search_bar = 2131427718;
        public static final int search_button = 2131427720;
        public static final int search_close_btn = 2131427725;
        public static final int search_edit_frame = 2131427721;
        public static final int search_go_btn = 2131427727;
        public static final int search_mag_icon = 2131427722;
        public static final int search_plate = 2131427723;
        public static final int search_src_text = 2131427724;
        public static final int search_voice_btn = 2131427728;
        public static final int select_dialog_listview = 2131427729;
        public static final int server_address = 2131428010;
        public static final int settings_button = 2131428156;
        public static final int shortcut = 2131427707;
        public static final int showCustom = 2131427621;
        public static final int showHome = 2131427622;
        public static final int showTitle = 2131427623;
        public static final int spacer = 2131427691;
        public static final int split_action_bar = 2131427582;
        public static final int src_atop = 2131427633;
        public static final int src_in = 2131427634;
        public static final int src_over = 2131427635;
        public static final int status_bar_latest_event_content = 2131428316;
        public static final int submenuarrow = 2131427709;
        public static final int submit_area = 2131427726;
        public static final int tabMode = 2131427617;
        /**
         * text (2131428296) and text2 (2131427971) are unrelated values despite the names, so one
         * cannot be derived from the other.
         */
        public static final int text = 2131428296;
        public static final int text2 = 2131427971;
        public static final int textSpacerNoButtons = 2131427697;
        public static final int textSpacerNoTitle = 2131427696;
        public static final int time = 2131428322;
        public static final int title = 2131427689;
        public static final int titleDividerNoCustom = 2131427704;
        public static final int titleText = 2131427905;
        public static final int title_template = 2131427702;
        public static final int top = 2131427647;
        public static final int topPanel = 2131427701;
        public static final int up = 2131427601;
        public static final int useLogo = 2131427624;
        public static final int user_name = 2131428012;
        /**
         * webView (2131428505) is the largest value in ViewIds. It differs from
         * AdvancedFormWebView and logViewer_webView, so each name refers to its own view.
         */
        public static final int webView = 2131428505;
        public static final int withText = 2131427667;
        public static final int wrap_content = 2131427636;

        static {
            // Runs once on first initialization of ViewIds, before any read of these two fields
            // completes. The two assignments are independent, so their order does not matter.
            AdvancedFormWebView = 2131427875;
            // cancelButton gets 2131427874, one below AdvancedFormWebView's 2131427875. Like every
            // value here, it is an id to look up, not a count or an offset.
            cancelButton = 2131427874;
        }
    }
}

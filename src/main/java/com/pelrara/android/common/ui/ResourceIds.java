/*
 * Gathers the library's UI resource ids into nested classes by resource kind: strings, drawables,
 * view ids, layouts, styleable attributes, colors and theme attributes. Every field copies a value
 * from the library's R, imported explicitly because this is a subpackage. A few entries in
 * DrawableRes and all of ColorRes come from the platform's android.R instead. Nothing is computed,
 * and renaming or deleting a resource breaks the build here. Styleable pairs attribute arrays with
 * the index constants that read them from a TypedArray.
 */
package com.pelrara.android.common.ui;

import com.pelrara.android.common.R;

/**
 * The library's UI resource ids under the names its views, dialogs, log viewer and about screen use.
 */
public final class ResourceIds
{
    /**
     * The only constructor is private and the class is final, so ResourceIds is never
     * instantiated; all access goes through the static nested classes.
     */
    private ResourceIds()
    {
    }

    /**
     * Every value here is an R.string id, not text: resolve it with Context.getString or pass it
     * where a string resource id is expected. Each field keeps its resource's exact name.
     */
    public static final class StringRes
    {
        /**
         * IDS_YES and IDS_NO point at R.string.IDS_YES and R.string.IDS_NO. These are different
         * resources from the R.string.yes and R.string.no that Resources2 exposes, so swapping one
         * pair for the other can change the shown text.
         */
        public static final int IDS_ERROR_LABEL = R.string.IDS_ERROR_LABEL;
        public static final int IDS_INFO_LABEL = R.string.IDS_INFO_LABEL;
        public static final int ok_button = R.string.ok_button;
        public static final int IDS_NO = R.string.IDS_NO;
        public static final int IDS_YES = R.string.IDS_YES;
        /**
         * The about_ strings share their prefix with the about_ view ids in IdRes and the
         * about_screen layout in LayoutRes.
         */
        public static final int about_action_viewLicenseAgreement = R.string.about_action_viewLicenseAgreement;
        public static final int about_mmd_section = R.string.about_mmd_section;
        public static final int about_property_build_s = R.string.about_property_build_s;
        public static final int about_property_deviceId_s = R.string.about_property_deviceId_s;
        public static final int about_property_version_s = R.string.about_property_version_s;
        public static final int about_section_help = R.string.about_section_help;
        public static final int about_section_license = R.string.about_section_license;
        public static final int about_section_support = R.string.about_section_support;
        public static final int logViewer_clearLogs_failed = R.string.logViewer_clearLogs_failed;
        public static final int logViewer_clearLogs_prompt = R.string.logViewer_clearLogs_prompt;
        public static final int logViewer_clearLogs_success = R.string.logViewer_clearLogs_success;
        public static final int logViewer_exportLogs_failed = R.string.logViewer_exportLogs_failed;
        public static final int logViewer_exportLogs_success_s = R.string.logViewer_exportLogs_success_s;
        public static final int logViewer_menu_clear = R.string.logViewer_menu_clear;
        public static final int logViewer_menu_export = R.string.logViewer_menu_export;
        public static final int logViewer_menu_refresh = R.string.logViewer_menu_refresh;
        public static final int logViewer_previousOperationIncomplete = R.string.logViewer_previousOperationIncomplete;
        public static final int logViewer_title = R.string.logViewer_title;
        public static final int no_viewer_msg = R.string.no_viewer_msg;
        public static final int unsupported_link_title = R.string.unsupported_link_title;
        /**
         * One string for each of the names complete, pull and release. The view ids and layout use
         * the same pull_to_refresh prefix, while the arrows are p2r_arrow_down and p2r_arrow_up in
         * DrawableRes.
         */
        public static final int pull_to_refresh_complete = R.string.pull_to_refresh_complete;
        public static final int pull_to_refresh_pull = R.string.pull_to_refresh_pull;
        public static final int pull_to_refresh_release = R.string.pull_to_refresh_release;
        /**
         * The audio ids form a long flat run of separate string resources. Nothing here groups or
         * orders them, so code that needs all of them must name each field, and adding one means
         * adding both the string resource and a field here.
         */
        public static final int audioDelimColon = R.string.audioDelimColon;
        public static final int audioDelimDash = R.string.audioDelimDash;
        public static final int audioDelimDot = R.string.audioDelimDot;
        public static final int audioDelimX = R.string.audioDelimX;
        public static final int audioHCHintHc = R.string.audioHCHintHc;
        public static final int audioHCHintHost = R.string.audioHCHintHost;
        public static final int audioHCHintHostCode = R.string.audioHCHintHostCode;
        public static final int audioHCHintHostCodeSpace = R.string.audioHCHintHostCodeSpace;
        public static final int audioHCHintHostId = R.string.audioHCHintHostId;
        public static final int audioHCHintHostNumber = R.string.audioHCHintHostNumber;
        public static final int audioHCHintHostPasscode = R.string.audioHCHintHostPasscode;
        public static final int audioHCHintHostPassword = R.string.audioHCHintHostPassword;
        public static final int audioHCHintHostPc = R.string.audioHCHintHostPc;
        public static final int audioHCHintHostPin = R.string.audioHCHintHostPin;
        public static final int audioHCHintHpc = R.string.audioHCHintHpc;
        public static final int audioHCHintHpw = R.string.audioHCHintHpw;
        public static final int audioHCHintLeaderId = R.string.audioHCHintLeaderId;
        public static final int audioHCHintLeaderNumber = R.string.audioHCHintLeaderNumber;
        public static final int audioHCHintLeaderPasscode = R.string.audioHCHintLeaderPasscode;
        public static final int audioHCHintLeaderPin = R.string.audioHCHintLeaderPin;
        public static final int audioHCHintLeadercode = R.string.audioHCHintLeadercode;
        public static final int audioHCHintLpc = R.string.audioHCHintLpc;
        public static final int audioHCHintMod = R.string.audioHCHintMod;
        public static final int audioHCHintModerator = R.string.audioHCHintModerator;
        public static final int audioHCHintModeratorCode = R.string.audioHCHintModeratorCode;
        public static final int audioHCHintModeratorId = R.string.audioHCHintModeratorId;
        public static final int audioHCHintModeratorNumber = R.string.audioHCHintModeratorNumber;
        public static final int audioHCHintModeratorPasscode = R.string.audioHCHintModeratorPasscode;
        public static final int audioHCHintModeratorPin = R.string.audioHCHintModeratorPin;
        public static final int audioHCHintMpc = R.string.audioHCHintMpc;
        public static final int audioHCHintMpw = R.string.audioHCHintMpw;
        public static final int audioPCHintCode = R.string.audioPCHintCode;
        public static final int audioPCHintComma = R.string.audioPCHintComma;
        public static final int audioPCHintConfCall = R.string.audioPCHintConfCall;
        public static final int audioPCHintConfCode = R.string.audioPCHintConfCode;
        public static final int audioPCHintConfirmation = R.string.audioPCHintConfirmation;
        public static final int audioPCHintHash = R.string.audioPCHintHash;
        public static final int audioPCHintMeetingId = R.string.audioPCHintMeetingId;
        public static final int audioPCHintP = R.string.audioPCHintP;
        public static final int audioPCHintParticipant = R.string.audioPCHintParticipant;
        public static final int audioPCHintParticipantCode = R.string.audioPCHintParticipantCode;
        public static final int audioPCHintParticipantCodeSpace = R.string.audioPCHintParticipantCodeSpace;
        public static final int audioPCHintParticipantId = R.string.audioPCHintParticipantId;
        public static final int audioPCHintParticipantNumber = R.string.audioPCHintParticipantNumber;
        public static final int audioPCHintPass = R.string.audioPCHintPass;
        public static final int audioPCHintPasscode = R.string.audioPCHintPasscode;
        public static final int audioPCHintPassword = R.string.audioPCHintPassword;
        public static final int audioPCHintPc = R.string.audioPCHintPc;
        public static final int audioPCHintPin = R.string.audioPCHintPin;
        public static final int audioPCHintPw = R.string.audioPCHintPw;
        public static final int audioPCHintX = R.string.audioPCHintX;
    }

    /**
     * Mixes library drawables from R.drawable with platform ones from android.R.drawable; both are
     * plain int drawable ids and are used the same way.
     */
    public static final class DrawableRes
    {
        public static final int hovercircle = R.drawable.hovercircle;
        public static final int ic_anchor_status_security = R.drawable.ic_anchor_status_security;
        /**
         * Comes from the platform's android.R, so this library needs no drawable file for it, and
         * its look is whatever the device's Android build supplies.
         */
        public static final int ic_dialog_alert = android.R.drawable.ic_dialog_alert;
        public static final int titlebar_background = R.drawable.titlebar_background;
        /**
         * This is a platform drawable, as is ic_menu_upload; ic_menu_refresh, though named alike,
         * comes from the library's own R.drawable.
         */
        public static final int ic_menu_close_clear_cancel = android.R.drawable.ic_menu_close_clear_cancel;
        public static final int ic_menu_refresh = R.drawable.ic_menu_refresh;
        public static final int ic_menu_upload = android.R.drawable.ic_menu_upload;
        public static final int p2r_arrow_down = R.drawable.p2r_arrow_down;
        public static final int p2r_arrow_up = R.drawable.p2r_arrow_up;
    }

    /**
     * These values are R.id ids for findViewById and layouts. Like all id resources, they are also
     * valid keys for View.setTag(int, Object), which rejects keys that are not resource ids.
     */
    public static final class IdRes
    {
        /**
         * These two are R.id values even though their names read like keys; they come from the
         * same id resources as the view ids below.
         */
        public static final int BUTTON_POSITION_KEY = R.id.BUTTON_POSITION_KEY;
        public static final int IMAGEVIEW_ID_KEY = R.id.IMAGEVIEW_ID_KEY;
        public static final int about_appHeader = R.id.about_appHeader;
        public static final int about_appSection = R.id.about_appSection;
        public static final int about_buildProperty = R.id.about_buildProperty;
        public static final int about_copyrightProperty = R.id.about_copyrightProperty;
        public static final int about_deviceIdProperty = R.id.about_deviceIdProperty;
        public static final int about_helpAction = R.id.about_helpAction;
        public static final int about_helpHeader = R.id.about_helpHeader;
        public static final int about_helpSection = R.id.about_helpSection;
        public static final int about_licenseHeader = R.id.about_licenseHeader;
        public static final int about_licenseSection = R.id.about_licenseSection;
        public static final int about_mdmHeader = R.id.about_mdmHeader;
        public static final int about_mdmSection = R.id.about_mdmSection;
        public static final int about_mdm_icon = R.id.about_mdm_icon;
        public static final int about_mdm_name = R.id.about_mdm_name;
        public static final int about_supportHeader = R.id.about_supportHeader;
        public static final int about_supportSection = R.id.about_supportSection;
        public static final int about_versionProperty = R.id.about_versionProperty;
        public static final int about_viewLicenseAction = R.id.about_viewLicenseAction;
        public static final int contact_chip_cancel = R.id.contact_chip_cancel;
        public static final int contact_chip_color_filter = R.id.contact_chip_color_filter;
        public static final int contact_chip_image = R.id.contact_chip_image;
        public static final int contact_chip_name = R.id.contact_chip_name;
        /**
         * IdRes.fragment_container is R.id.fragment_container, a view id, while
         * LayoutRes.fragment_container is R.layout.fragment_container, a layout. The shared name
         * covers two different values, so the holder class decides which one a caller gets.
         */
        public static final int fragment_container = R.id.fragment_container;
        public static final int logViewer_emptyView = R.id.logViewer_emptyView;
        public static final int logViewer_webView = R.id.logViewer_webView;
        public static final int pull_to_refresh_container = R.id.pull_to_refresh_container;
        public static final int pull_to_refresh_image = R.id.pull_to_refresh_image;
        public static final int pull_to_refresh_progress = R.id.pull_to_refresh_progress;
        public static final int pull_to_refresh_text = R.id.pull_to_refresh_text;
        public static final int pull_to_refresh_updated = R.id.pull_to_refresh_updated;
    }

    /**
     * These are R.layout ids for LayoutInflater.inflate or setContentView. A layout id is a
     * different resource type from a view id, so findViewById never finds one.
     */
    public static final class LayoutRes
    {
        public static final int about_screen = R.layout.about_screen;
        public static final int contact_chip = R.layout.contact_chip;
        public static final int fragment_container = R.layout.fragment_container;
        public static final int log_viewer = R.layout.log_viewer;
        public static final int pull_to_refresh = R.layout.pull_to_refresh;
    }

    /**
     * Each int[] is an attribute array to pass to obtainStyledAttributes, and each int is an index
     * into the TypedArray that call returns. An index is only meaningful with its own array, for
     * example TabletLayout_Layout_minSize with TabletLayout_Layout. The array fields hold the same
     * array objects as R.styleable, not copies.
     */
    public static final class Styleable
    {
        /**
         * Indexes the platform attribute android:permission inside the AnnotatorView array, named
         * as array, underscore, then the attribute with its android prefix.
         */
        public static final int[] AnnotatorView = R.styleable.AnnotatorView;
        public static final int AnnotatorView_android_permission = R.styleable.AnnotatorView_android_permission;
        public static final int[] TabletLayout_Layout = R.styleable.TabletLayout_Layout;
        public static final int TabletLayout_Layout_layoutRTL = R.styleable.TabletLayout_Layout_layoutRTL;
        public static final int TabletLayout_Layout_minSize = R.styleable.TabletLayout_Layout_minSize;
        public static final int TabletLayout_Layout_offScreen = R.styleable.TabletLayout_Layout_offScreen;
        public static final int TabletLayout_Layout_resizable = R.styleable.TabletLayout_Layout_resizable;
        public static final int TabletLayout_Layout_translatable = R.styleable.TabletLayout_Layout_translatable;
        public static final int TabletLayout_Layout_unobscurablePercentage = R.styleable.TabletLayout_Layout_unobscurablePercentage;
        public static final int TabletLayout_Layout_unobscurableSize = R.styleable.TabletLayout_Layout_unobscurableSize;
        public static final int[] ChipFlowLayout = R.styleable.ChipFlowLayout;
        public static final int ChipFlowLayout_horizontalPadding = R.styleable.ChipFlowLayout_horizontalPadding;
        public static final int ChipFlowLayout_verticalPadding = R.styleable.ChipFlowLayout_verticalPadding;
        /**
         * This is an array separate from ChipFlowLayout, so
         * ChipFlowLayout_LayoutParams_layout_spacing must be read from a TypedArray obtained with
         * this array, not with ChipFlowLayout.
         */
        public static final int[] ChipFlowLayout_LayoutParams = R.styleable.ChipFlowLayout_LayoutParams;
        public static final int ChipFlowLayout_LayoutParams_layout_spacing = R.styleable.ChipFlowLayout_LayoutParams_layout_spacing;
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
        public static final int CustomFontTextView_fontFamily = R.styleable.CustomFontTextView_fontFamily;
        public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
        public static final int MaxHeightScrollView_maxHeight = R.styleable.MaxHeightScrollView_maxHeight;
        public static final int[] PullToRefreshView = R.styleable.PullToRefreshView;
        public static final int PullToRefreshView_enableBottom = R.styleable.PullToRefreshView_enableBottom;
        public static final int PullToRefreshView_enableBottomPull = R.styleable.PullToRefreshView_enableBottomPull;
        public static final int PullToRefreshView_enableTop = R.styleable.PullToRefreshView_enableTop;
        public static final int PullToRefreshView_enableTopPull = R.styleable.PullToRefreshView_enableTopPull;
    }

    /**
     * Both come from the platform's android.R.color and are color resource ids, not ARGB values;
     * resolve them with Resources.getColor before drawing.
     */
    public static final class ColorRes
    {
        public static final int TRANSPARENT = android.R.color.transparent;
        public static final int WHITE = android.R.color.white;
    }

    /**
     * colorAccent is an R.attr id, a theme attribute rather than a color. Its value comes from
     * resolving it against a theme, for example with Theme.resolveAttribute, and can differ from
     * theme to theme.
     */
    public static final class AttrRes
    {
        public static final int colorAccent = R.attr.colorAccent;
    }
}

/*
 * Sorts string, drawable, view id and layout ids into nested holders, each field copying one entry
 * of the generated R class in this same package, which is why R needs no import. LogMessage and
 * string hold R.string ids, and drawable, id and layout hold the other kinds. Renaming or removing
 * a resource stops this file from compiling.
 */
package com.pelrara.android.common;

/**
 * The library's resource ids under the names its log messages, file browser and MDM code use.
 */
public final class Resources2
{
    /**
     * The private constructor is the only one, so the class is never instantiated and works only
     * as a namespace for its nested holders.
     */
    private Resources2()
    {
    }

    /**
     * Despite the name, these are R.string ids rather than messages, including plain words such as
     * yes, no and open; resolve each with Context.getString.
     */
    public static final class LogMessage
    {
        public static final int CERT_NOTIFY_TITLE = R.string.CERT_NOTIFY_TITLE;
        public static final int IDS_ERROR_UNEXPECTED_CONTENT_TYPE = R.string.IDS_ERROR_UNEXPECTED_CONTENT_TYPE;
        public static final int TPR_failed = R.string.TPR_failed;
        public static final int attach = R.string.attach;
        public static final int dateFormat_dateTime = R.string.dateFormat_dateTime;
        public static final int err_unresolved_intent = R.string.err_unresolved_intent;
        public static final int http_error = R.string.http_error;
        public static final int loglevel_info = R.string.loglevel_info;
        public static final int loglevel_severe = R.string.loglevel_severe;
        public static final int loglevel_warning = R.string.loglevel_warning;
        public static final int mam_required = R.string.mam_required;
        public static final int mdm_activation = R.string.mdm_activation;
        public static final int mdm_config_provided = R.string.mdm_config_provided;
        public static final int mdm_deactivation = R.string.mdm_deactivation;
        public static final int mdm_default_label = R.string.mdm_default_label;
        public static final int mdm_lock_action = R.string.mdm_lock_action;
        public static final int mdm_unlock_action = R.string.mdm_unlock_action;
        public static final int no = R.string.no;
        public static final int open = R.string.open;
        public static final int perform_operation = R.string.perform_operation;
        public static final int preview = R.string.preview;
        public static final int save_to_folder = R.string.save_to_folder;
        public static final int title_security_certificate = R.string.title_security_certificate;
        public static final int yes = R.string.yes;
    }

    /**
     * The lowercase holder names match R's own nested classes, so Resources2.string.x reads like
     * R.string.x. mdm_default_label appears both here and in LogMessage, and both fields hold the
     * same R.string.mdm_default_label value.
     */
    public static final class string
    {
        public static final int mdm_default_label = R.string.mdm_default_label;
        public static final int openurl_failed_in_securebrowser = R.string.openurl_failed_in_securebrowser;
    }

    public static final class drawable
    {
        public static final int explorer_file = R.drawable.explorer_file;
        public static final int explorer_folder = R.drawable.explorer_folder;
    }

    public static final class id
    {
        public static final int closeButton = R.id.closeButton;
        public static final int fileGrid = R.id.fileGrid;
        public static final int fileNameTextView = R.id.fileNameTextView;
        public static final int iconImageView = R.id.iconImageView;
        public static final int pathText = R.id.pathText;
        public static final int saveButton = R.id.saveButton;
    }

    public static final class layout
    {
        public static final int file_browser = R.layout.file_browser;
        public static final int file_icon = R.layout.file_icon;
    }
}

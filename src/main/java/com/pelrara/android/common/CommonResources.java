/*
 * Each nested class holds one resource kind (colors, drawables, view ids, a layout, strings), and
 * each field copies one entry of the generated R class. R needs no import because it is in this
 * same package.
 */
package com.pelrara.android.common;

/**
 * Resource ids of the fingerprint dialog.
 */
public final class CommonResources
{
    /**
     * This is the only constructor and it is private, so the holder is never instantiated and
     * callers read only its static nested classes.
     */
    private CommonResources()
    {
    }

    public static final class ColorRes
    {
        public static final int hint_color = R.color.hint_color;
        public static final int success_color = R.color.success_color;
        public static final int warning_color = R.color.warning_color;
    }

    public static final class DrawableRes
    {
        public static final int ic_fingerprint_error = R.drawable.ic_fingerprint_error;
        public static final int ic_fingerprint_success = R.drawable.ic_fingerprint_success;
        public static final int ic_fp_40px = R.drawable.ic_fp_40px;
    }

    public static final class IdRes
    {
        public static final int cancel_button = R.id.cancel_button;
        public static final int fingerprint_container = R.id.fingerprint_container;
        public static final int fingerprint_icon = R.id.fingerprint_icon;
        public static final int fingerprint_status = R.id.fingerprint_status;
        public static final int settings_button = R.id.settings_button;
    }

    public static final class LayoutRes
    {
        public static final int fingerprint_dialog_container = R.layout.fingerprint_dialog_container;
    }

    /**
     * Despite the class name, these are R.string ids, not log text; turn one into a message with
     * Context.getString.
     */
    public static final class LogMessage
    {
        public static final int fingerprint_enroll = R.string.fingerprint_enroll;
        public static final int fingerprint_hint = R.string.fingerprint_hint;
        public static final int fingerprint_not_recognized = R.string.fingerprint_not_recognized;
        public static final int fingerprint_success = R.string.fingerprint_success;
    }
}

package com.pelrara.android.common.ui.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.ui.BaseDialogFragment;
import com.pelrara.android.common.ui.ResourceIds;

public class AboutAppFragment extends BaseDialogFragment {

    /**
     * Prefixing with the simple class name namespaces the argument keys, for example KEY_VERSION
     * becomes "AboutAppFragment.version".
     */
    protected static final String KEY_PREFIX = AboutAppFragment.class.getSimpleName() + ".";

    public static final String KEY_VERSION = KEY_PREFIX + "version";
    public static final String KEY_BUILD = KEY_PREFIX + "build";
    public static final String KEY_DEVICE_ID = KEY_PREFIX + "deviceIdKey";

    public static final String KEY_HELP_ACTION_TEXT = KEY_PREFIX + "helpActionText";
    public static final String KEY_HELP_ACTION_INTENT = KEY_PREFIX + "helpActionIntent";

    public static final String KEY_LICENSE_ACTION_INTENT = KEY_PREFIX + "licenseActionIntent";
    public static final String KEY_COPYRIGHT = KEY_PREFIX + "copyright";

    protected ViewGroup helpSection;
    protected ViewGroup appSection;
    protected ViewGroup mdmSection;
    protected ViewGroup supportSection;
    protected ViewGroup licenseSection;

    protected TextView helpAction;

    protected TextView versionProperty;
    protected TextView buildProperty;
    protected TextView deviceIdProperty;

    protected TextView viewLicenseAction;
    protected TextView copyrightProperty;

    protected ImageView mdmIcon;
    protected TextView mdmName;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after the view exists, because bindViews reads getView(). bindValues must
        // come second, because it uses the fields that bindViews assigns.
        bindViews();
        bindValues();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dropping the window title leaves the about layout as the dialog's only content. Back and
        // taps outside the dialog both dismiss it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    protected int getLayoutId() {
        return ResourceIds.LayoutRes.about_screen;
    }

    protected void bindViews() {

        View view = this.getView();

        helpSection = (ViewGroup) view.findViewById(ResourceIds.IdRes.about_helpSection);
        appSection = (ViewGroup) view.findViewById(ResourceIds.IdRes.about_appSection);
        mdmSection = (ViewGroup) view.findViewById(ResourceIds.IdRes.about_mdmSection);
        supportSection = (ViewGroup) view.findViewById(ResourceIds.IdRes.about_supportSection);
        licenseSection = (ViewGroup) view.findViewById(ResourceIds.IdRes.about_licenseSection);

        helpAction = (TextView) helpSection.findViewById(ResourceIds.IdRes.about_helpAction);

        versionProperty = (TextView) appSection.findViewById(ResourceIds.IdRes.about_versionProperty);
        buildProperty = (TextView) appSection.findViewById(ResourceIds.IdRes.about_buildProperty);
        deviceIdProperty = (TextView) supportSection.findViewById(ResourceIds.IdRes.about_deviceIdProperty);

        viewLicenseAction = (TextView) licenseSection.findViewById(ResourceIds.IdRes.about_viewLicenseAction);
        copyrightProperty = (TextView) licenseSection.findViewById(ResourceIds.IdRes.about_copyrightProperty);

        mdmIcon = (ImageView) mdmSection.findViewById(ResourceIds.IdRes.about_mdm_icon);
        mdmName= (TextView) mdmSection.findViewById(ResourceIds.IdRes.about_mdm_name);

        // This needs mdmSection, mdmIcon and mdmName assigned above, so it must stay after those
        // lookups.
        updateMdmSection();

        ((TextView) helpSection.findViewById(ResourceIds.IdRes.about_helpHeader))
            .setText(getString(ResourceIds.StringRes.about_section_help));

        ((TextView) supportSection.findViewById(ResourceIds.IdRes.about_supportHeader))
            .setText(getString(ResourceIds.StringRes.about_section_support));
        
        ((TextView) licenseSection.findViewById(ResourceIds.IdRes.about_licenseHeader))
            .setText(getString(ResourceIds.StringRes.about_section_license));

        ((TextView) mdmSection.findViewById(ResourceIds.IdRes.about_mdmHeader))
            .setText(getString(ResourceIds.StringRes.about_mmd_section));

        // The license label comes from a string resource here, while its click target is attached
        // later in bindValues from the arguments.
        viewLicenseAction.setText(ResourceIds.StringRes.about_action_viewLicenseAgreement);
    }

    /**
     * Click handler that starts one fixed intent from the hosting activity. It does nothing when
     * the fragment has no activity or the intent is null, as happens when the argument key was
     * absent.
     */
    protected class IntentClickListener implements OnClickListener {
        protected Intent intent;

        public IntentClickListener(Intent intent){
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity parent = getActivity();
            if ((parent != null) && (intent != null)) {
                LotusUtils.startActivitySafely(parent, intent);
            }
        }
    }

    /**
     * Creates and returns a click listener to be assigned to action/link view widgets
     */
    protected OnClickListener createClickListener(Intent intent) {
        // The help and license listeners are both built here, so a subclass can override this one
        // method to change both.
        return new IntentClickListener(intent);
    }

    protected void bindValues() {

        helpAction.setText(getHelpActionText());
        helpAction.setOnClickListener(getHelpClickListener());

        ((TextView) appSection.findViewById(ResourceIds.IdRes.about_appHeader)).setText(getAppName());
        versionProperty.setText(getString(ResourceIds.StringRes.about_property_version_s, getVersion()));
        buildProperty.setText(getString(ResourceIds.StringRes.about_property_build_s, getBuild()));
        // The device id argument and the activity are passed to LotusUtils.getOrCreateDeviceId,
        // and the string it returns is what gets shown.
        deviceIdProperty.setText(getString(ResourceIds.StringRes.about_property_deviceId_s, LotusUtils.getOrCreateDeviceId(getActivity(), getDeviceId())));

        viewLicenseAction.setOnClickListener(getLicenseClickListener());

        copyrightProperty.setText(getCopyright());
    }

    protected String getAppName() {
        Context context = getActivity();
        String appName = null;
        try {
            // Resolves the label resource of this app's own package, with flags 0 requesting only
            // basic package info. A NameNotFoundException leaves the name null.
            appName = context.getString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            // Return a null name
        }
        return appName;
    }

    protected String getVersion() {
        return getStringArg(KEY_VERSION);
    }

    protected String getBuild() {
        return getStringArg(KEY_BUILD);
    }

    protected String getDeviceId() {
        return getStringArg(KEY_DEVICE_ID);
    }

    protected String getHelpActionText() {
        return getStringArg(KEY_HELP_ACTION_TEXT);
    }

    protected Intent getHelpActionIntent() {
        return getIntentArg(KEY_HELP_ACTION_INTENT);
    }

    protected OnClickListener getHelpClickListener() {
        return createClickListener(this.getHelpActionIntent());
    }

    protected Intent getLicenseActionIntent() {
        return getIntentArg(KEY_LICENSE_ACTION_INTENT);
    }

    protected OnClickListener getLicenseClickListener() {
        return createClickListener(this.getLicenseActionIntent());
    }

    protected String getCopyright() {
        return getStringArg(KEY_COPYRIGHT);
    }

    /**
     * A null result means either that no arguments were set or that the key is absent.
     */
    private String getStringArg(String key) {
        Bundle args = this.getArguments();
        return (args == null) ? null : args.getString(key);
    }

    private Intent getIntentArg(String key) {
        Bundle args = this.getArguments();
        // The value is cast to Intent, so the key must hold an Intent; any other parcelable type
        // throws ClassCastException here.
        return (args == null) ? null : (Intent) args.getParcelable(key);
    }

    private void updateMdmSection() {
        // A null managing package hides the whole section. Otherwise the section is shown with
        // that package's icon and label.
        if (MDM.instance().getMdmManagingPackage() == null) {
            mdmSection.setVisibility(View.GONE);
        } else {
            mdmSection.setVisibility(View.VISIBLE);
            final PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        MDM.instance().getMdmManagingPackage(), 0);
                mdmIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
                mdmName.setText(packageInfo.applicationInfo.loadLabel(packageManager));
                // One listener serves both the icon and the name. At click time it asks the
                // package manager for the managing package's launch intent and passes it to
                // LotusUtils.startActivitySafely.
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = packageManager.getLaunchIntentForPackage(
                                MDM.instance().getMdmManagingPackage());
                        LotusUtils.startActivitySafely(getActivity(), intent);
                    }
                };
                mdmIcon.setOnClickListener(clickListener);
                mdmName.setOnClickListener(clickListener);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the icon is hidden and the raw package name is
                // shown in place of the label, with no click listener attached.
                AppLogger.logFineThrowable(e);
                mdmIcon.setVisibility(View.GONE);
                mdmName.setText(MDM.instance().getMdmManagingPackage());
            }
        }
    }

}

/*
 * Detects whether the app is managed through Android work profile app restrictions and, if so,
 * registers itself with the MDM singleton as a provider that manages all settings. applicationInit
 * runs the detection: it needs API 21 or later and an APP_RESTRICTIONS meta-data resource, then
 * looks for a profile-owner package among the active device admins and reads the current
 * restrictions. If either is present, onActivationSuccess sets every capability flag, passes the
 * restrictions to MDM and registers a receiver that forwards later restriction changes; otherwise
 * the provider is removed from MDM. getConfigurationDefaultValues separately reads default values
 * from the restrictions XML.
 */
package com.pelrara.android.common.mdm.afw;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.mdm.provider.BaseProvider;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AfwProvider extends BaseProvider
{
  private static final String AFW_PACKAGE_LABEL = "Android for Work";
  private static IntentFilter restrictionsFilter = null;
  private boolean isWorkProfile = false;
  private Context context = null;

  protected boolean isInWorkProfile()
  {
    return this.isWorkProfile;
  }

  protected void setWorkProfile(boolean isWorkProfile)
  {
    this.isWorkProfile = isWorkProfile;
  }

  public void staticInit()
  {
  }

  protected boolean isAfwSupported()
  {
    // API 21 is the first level that offers RestrictionsManager and the profile-owner query used
    // below.
    return Build.VERSION.SDK_INT >= 21;
  }

  /**
   * Returns the package of the first active admin that is a profile owner, or null when there are
   * no admins or none of them qualifies.
   */
  @TargetApi(21)
  private String getAfwProfileOwner(Context context)
  {
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService("device_policy");
    List activeAdmins = devicePolicyManager.getActiveAdmins();
    if (activeAdmins != null) {
      Iterator iterator = activeAdmins.iterator();

      while (iterator.hasNext()) {
        ComponentName name = (ComponentName)iterator.next();
        String packageName = name.getPackageName();
        if (devicePolicyManager.isProfileOwnerApp(packageName))
          return packageName;
      }
    }

    return null;
  }

  public boolean applicationInit(Application app)
  {
    if (isAfwSupported()) {
      if (app == null) {
        throw new RuntimeException("No application context!!!");
      }
      // -1 means the manifest declares no restrictions resource, and the whole detection is
      // skipped.
      int id = getAppRestrictionsXmlResourceId(app);
      if (id != -1) {
        // Stored before getAppRestrictions is called, because that method reads this.context.
        this.context = app.getApplicationContext();

        String profileOwner = null;
        // Each lookup has its own try, so a failure in one still lets the other decide activation.
        try {
          profileOwner = getAfwProfileOwner(this.context);
          AppLogger.logFine("AfwProvider.applicationInit - has profileOwner=" + !TextUtils.isEmpty(profileOwner), new Object[0]);
        }
        catch (Exception e) {
          AppLogger.logFineThrowable(e);
        }

        Bundle bundle = null;
        try {
          bundle = getAppRestrictions();
          AppLogger.logFine("AfwProvider.applicationInit - has restrictions=" + ((bundle != null) && (!bundle.isEmpty())), new Object[0]);
        }
        catch (Exception e) {
          AppLogger.logFineThrowable(e);
        }
        // Activation needs a profile owner or a non-empty restrictions bundle; for example, no
        // owner but one restriction key still activates, with the generic label as the managing
        // package.
        if ((profileOwner == null) && ((bundle == null) || (bundle.size() <= 0))) {
          setWorkProfile(false);
          if (this.restrictionsReceiver != null)
            try {
              // The receiver is registered only on activation, so unregistering one that was never
              // registered throws; that case is caught and only logged.
              this.context.unregisterReceiver(this.restrictionsReceiver);
            } catch (Exception e) {
              AppLogger.logFine("No restrictionsReceiver to unregister", new Object[0]);
            }
          afwInactive();
        } else {
          if (profileOwner != null) {
            setManagingPkg(profileOwner);
            MDM.instance().setManagingPackage(profileOwner);
          }
          else {
            setManagingPkg("Android for Work");
          }
          onActivationSuccess(bundle);
        }
      }
      else {
        AppLogger.logFine("No restrictions found, so Afw is not enabled", new Object[0]);
      }
    }
    return true;
  }

  @TargetApi(21)
  private Bundle getAppRestrictions()
  {
    Bundle bundle = null;
    // Also caches the manager in the field the restrictions receiver reads, so this must run
    // before the receiver can forward changes.
    this.restrictionsManager = (RestrictionsManager)this.context.getSystemService("restrictions");
    if (this.restrictionsManager == null)
      return bundle;
    if (Build.VERSION.SDK_INT >= 21) {
      bundle = this.restrictionsManager.getApplicationRestrictions();
    }
    return bundle;
  }

  private int getAppRestrictionsXmlResourceId(Context activity) {
    int appRestrictionResId = -1;
    try {
      // Flag 128 makes ApplicationInfo include the manifest meta-data; without it, metaData would
      // be null.
      ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
      // A null metaData throws NullPointerException, which is caught below and leaves -1; a
      // meta-data bundle without this key yields 0 from getInt.
      appRestrictionResId = app.metaData.getInt("android.content.APP_RESTRICTIONS");
    }
    catch (PackageManager.NameNotFoundException exc)
    {
      AppLogger.logFineThrowable(exc);
    } catch (NullPointerException exc) {
      AppLogger.logFineThrowable(exc);
    }

    return appRestrictionResId;
  }

  public Bundle getConfigurationDefaultValues()
  {
    Bundle bundle = new Bundle();

    XmlResourceParser parser = null;
    try
    {
      int resourceID = getAppRestrictionsXmlResourceId(this.context);
      if (resourceID == -1) {
        AppLogger.logFine("Unable to access app_restrictions.xml file", new Object[0]);
        return bundle;
      }
      parser = this.context.getResources().getXml(resourceID);

      int eventType = parser.getEventType();
      int numAttrs = 0;

      // Walks the parser events until the end of the document (1), handling only start tags (2)
      // named restriction.
      while (eventType != 1) {
        switch (eventType)
        {
        case 2:
          if (!"restriction".equalsIgnoreCase(parser.getName()))
            break;
          String defaultValue = null;
          String type = null;
          String key = null;
          numAttrs = parser.getAttributeCount();
          for (int loop = 0; loop < numAttrs; loop++) {
            if ("restrictionType".equals(parser.getAttributeName(loop))) {
              type = parser.getAttributeValue(loop);
            }
            if ("defaultValue".equals(parser.getAttributeName(loop))) {
              defaultValue = parser.getAttributeValue(loop);
            }
            if ("key".equals(parser.getAttributeName(loop)))
              key = parser.getAttributeValue(loop);
          }
          // A restriction that lacks any of the three attributes adds nothing.
          if ((type == null) || (defaultValue == null) || (key == null)) break;
          int typeValue = Integer.parseInt(type);

          // The numeric type picks the Bundle entry: 1 stores a boolean, 5 an int, 2 and 6 the raw
          // string, and 4 a string array loaded from the resource id written after an @, as in
          // @123 giving getStringArray(123); other types, and a type 4 default without @, store
          // nothing.
          switch (typeValue) {
          case 1:
            bundle.putBoolean(key, Boolean.parseBoolean(defaultValue));
            break;
          case 5:
            bundle.putInt(key, Integer.parseInt(defaultValue));
            break;
          case 2:
          case 6:
            bundle.putString(key, defaultValue);
            break;
          case 4:
            if (!defaultValue.startsWith("@"))
              break;
            bundle.putStringArray(key, this.context.getResources().getStringArray(Integer.parseInt(defaultValue.substring(1))));
          case 3:
          }

        }

        eventType = parser.next();
      }
    }
    catch (XmlPullParserException e) {
      AppLogger.logFineThrowable(e);
    }
    catch (IOException e) {
      AppLogger.logFineThrowable(e);
    }
    finally {
      if (parser != null) {
        parser.close();
      }
    }

    return bundle;
  }

  public String getManagingPackageLabel(Context context)
  {
    return "Android for Work";
  }

  public Drawable getManagingPackageIcon(Context context)
  {
    return null;
  }

  /**
   * Re-reads the restrictions on each change broadcast; an empty or missing bundle is ignored,
   * leaving the work-profile flag and the current config unchanged.
   */
  private final BroadcastReceiver restrictionsReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      if (AfwProvider.this.restrictionsManager != null) {
        Bundle appRestrictions = null;
        if (Build.VERSION.SDK_INT >= 21) {
          appRestrictions = AfwProvider.this.restrictionsManager.getApplicationRestrictions();
        }
        if ((appRestrictions != null) && (!appRestrictions.isEmpty())) {
          AfwProvider.this.setWorkProfile(true);
          MDM.instance().handleConfig(context, appRestrictions);
        }
      }
    }
  };
  private RestrictionsManager restrictionsManager = null;

  @TargetApi(21)
  private IntentFilter getRestrictionsFilter() {
    // The filter is static, built once and shared by all instances.
    if (restrictionsFilter == null) {
      restrictionsFilter = new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
    }
    return restrictionsFilter;
  }

  public void onActivationSuccess(Bundle appRestrictions)
  {
    AppLogger.logEntryMessage("AfwProvider.onActivationSuccess", new Object[0]);

    setWorkProfile(true);
    // MDM learns of this provider and its init completes before the first config is handled, and
    // the change receiver is registered last.
    MDM.instance().addProvider(this);
    MDM.instance().setMDMManaged(true);
    this.controllingAccess = true;
    this.managingSecurity = true;
    this.provisioning = true;
    this.updating = true;
    this.containing = true;

    MDM.instance().initComplete(this);
    MDM.instance().handleConfig(this.context, appRestrictions);

    if (restrictionsReceiver != null) {
      this.context.registerReceiver(this.restrictionsReceiver, getRestrictionsFilter());
    }
  }

  public void afwInactive() {
    AppLogger.logEntry();
    MDM.instance().removeProvider(this);
  }

  public boolean requestConfig(Context context)
  {
    // Returns true only when a non-empty restrictions bundle was passed to MDM.
    boolean configured = false;
    Bundle bundle = getAppRestrictions();
    if ((bundle != null) && (!bundle.isEmpty())) {
      MDM.instance().handleConfig(context, bundle);
      configured = true;
    }

    return configured;
  }

  private boolean updating = false;

  private boolean provisioning = false;

  public boolean isManagingAllSettings()
  {
    return true;
  }

  private boolean controllingAccess = false;

  private boolean managingSecurity = false;

  private boolean containing = false;

  public boolean isUpdating()
  {
    return this.updating;
  }

  public boolean isControllingAccess() {
    return this.controllingAccess;
  }

  public boolean isManagingSecurity() {
    return this.managingSecurity;
  }

  public boolean isProvisioning() {
    return this.provisioning;
  }

  public boolean isContaining() {
    return this.containing;
  }
}

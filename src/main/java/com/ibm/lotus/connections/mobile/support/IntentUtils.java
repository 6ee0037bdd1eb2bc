/*
 * Builds and resolves Android intents for the app. It turns URLs into search, dial, SMS, email,
 * video, in-app web or service-specific intents, and wraps outgoing intents in choosers. Handler
 * lookups go through queryActivities: when the device is MDM-managed and export is disallowed, it
 * drops each handler whose package MDM does not allow. Intents aimed at the app's own package skip
 * both that filter and the chooser logic. buildChooserIntent chooses between no chooser, one
 * explicit target, the MDM secure viewer or a full chooser, depending on how many handlers remain.
 * The only shared mutable state is a static per-MIME-type cache of viewer lookups, emptied by
 * clearViewerCache.
 */
package com.ibm.lotus.connections.mobile.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.GenericWebview;
import com.ibm.lotus.connections.mobile.pages.ImageViewerActivity;
import com.ibm.lotus.connections.mobile.pages.MainWebViewActivity;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.search.SearchActivity;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.mdm.MDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntentUtils {

	  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	  /**
	   * True only when MDM manages the app and MDM forbids export; an unmanaged app is never
	   * restricted, whatever MDM reports.
	   */
	  public static boolean isExportRestricted() {
		    return AppSettings.isMdmManaged() && (!MDM.instance().isMdmIsExportAllowed());
	  }

	  /**
	   * Keeps a handler only if MDM allows its application package for export; each call returns a
	   * new filter object.
	   */
	  public static ResolveInfoFilter exportFilter() {
	    return new ResolveInfoFilter() {
	      @Override
	      public boolean accept(ResolveInfo ri) {
	        return MDM.instance().isAppAllowedForExport(ri.activityInfo.applicationInfo.packageName);
	      }
	    };
	  }

	  public static List<ResolveInfo> queryActivities(Intent i) {
	    return queryActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
	  }

	  /**
	   * Own-package intents are never filtered, so the app can reach its own activities even under
	   * export restrictions.
	   */
	  public static List<ResolveInfo> queryActivities(Intent i, int flags) {
	    ResolveInfoFilter filter = null;
	    if ((!(isOwnAppIntent(i))) && (isExportRestricted()))
	      filter = exportFilter();

	    return queryActivitiesFiltered(i, flags, filter);
	  }

	  /**
	   * A null filter returns the package manager's list as is. Otherwise the list is edited in
	   * place from the end, so removing an entry never shifts one not yet visited: with three
	   * entries, n takes 2, 1, 0.
	   */
	  public static List<ResolveInfo> queryActivitiesFiltered(Intent i, int flags, ResolveInfoFilter filter)
	  {
	    Context context = ConnectionsApplication.getAppContext();

	    List infos = context.getPackageManager().queryIntentActivities(i, flags);
	    if (filter != null) {
	      int n = infos.size();
	      while (n-- > 0) {
	        if (!(filter.accept((ResolveInfo)infos.get(n)))) {
	          infos.remove(n);
	        }
	      }
	    }

	    return infos;
	  }

	  public static Intent createChooserIntent(String title, boolean emptyOkay, Intent intent) {
	    return createSecureChooserIntent(title, emptyOkay, intent, PackageManager.MATCH_DEFAULT_ONLY);
	  }

	  /**
	   * Returns the intent unchanged when it targets this app. A chooser is built when the app is
	   * MDM-managed and either export is disallowed or the secure viewer is enabled, or when no
	   * handler survives queryActivities. In every other case the caller gets the original intent
	   * and the system does the choosing.
	   */
	  public static Intent createSecureChooserIntent(String title, boolean emptyOkay, Intent intent, int queryFlags)
	  {
	    if (isOwnAppIntent(intent))
	    {
	      return intent;
	    }

	    Intent chooserIntent = null;
	    if ((AppSettings.isMdmManaged()) && (
	      (!(MDM.instance().isMdmIsExportAllowed())) || (MDM.instance().isMdmIsSecureViewerEnabled())) || (!(hasHandlers(intent))))
	    {
	      chooserIntent = buildChooserIntent(title, emptyOkay, intent, queryActivities(intent, queryFlags));
	    }
	    else {
	      chooserIntent = intent;
	    }
	    return chooserIntent;
	  }

	  /**
	   * The result depends on the handler count and on whether MDM offers a secure-viewer intent,
	   * which is only sought when the intent carries a data URI. No handlers and no viewer give
	   * null if emptyOkay, else a chooser marked with the Chooser_No_Activities extra. One handler
	   * and no viewer give a copy made explicit to that activity, so no chooser shows. No handlers
	   * with a viewer give the viewer intent itself. Otherwise the chooser lists the handlers plus
	   * the viewer intent, which may be null here.
	   */
	  public static Intent buildChooserIntent(String title, boolean emptyOkay, Intent intent, List<ResolveInfo> actList)
	  {
	    Context context = ConnectionsApplication.getAppContext();
	    Intent chooser = null;

	    Intent secSharingIntent = null;
	    if (intent.getData() != null) {
	      secSharingIntent = MDM.instance().getSecureViewerIntent(context, intent.getData(), false, false);
	    }

	    int nactList = actList.size();
	    if ((nactList == 0) && (secSharingIntent == null)) {
	      if (emptyOkay) return null;
	      // An action nothing handles, so the chooser shows that no app is available
	      chooser = Intent.createChooser(new Intent("#########"), title);
	      chooser.putExtra("Chooser_No_Activities", "Chooser_No_Activities");
	    }
	    else if ((nactList == 1) && (secSharingIntent == null)) {
	      chooser = new Intent(intent);
	      ActivityInfo act = actList.get(0).activityInfo;
	      chooser.setComponent(new ComponentName(act.applicationInfo.packageName, act.name));
	    }
	    else
	    {
	      if ((nactList == 0) && (secSharingIntent != null))
	      {
	        chooser = secSharingIntent;
	      } else {
	        chooser = IntentChooser.createChooserIntent(context, intent, new ArrayList(actList), new Parcelable[] { secSharingIntent }, title);
	      }
	}
	return chooser;
	  }

	  /**
	   * Only explicit intents can match; an implicit intent has no component and returns false.
	   */
	  public static boolean isOwnAppIntent(Intent intent) {
	    ComponentName comp = intent.getComponent();
	    return (comp != null) && (PackageNames.basePackage.equals(comp.getPackageName()));
	  }

	  /**
	   * Goes through queryActivities, so under export restrictions only MDM-allowed apps count.
	   */
	  public static boolean hasHandlers(Intent intent) {
	    List actList = queryActivities(intent);
	    return actList.size() > 0;
	  }

	  /**
	   * Returns null when the entry's subject has no URL, when no service claims that URL, or when
	   * the router has no handler for the service.
	   */
	  public static Intent getActivityStreamIntent(Context context, ActivityStreamEntryWrapper aw)
	  {
	    Intent intent = null;
	    String absUrl = aw.subject.getUrl();
	    if (absUrl != null) {
	      String service = ServerConfig.getCurrentInstance().getServiceNameForUrl(absUrl);
	      if (service != null) {
	        BaseDataService handler = UriRouter.findHandlerByName(service);
	        if (handler != null)
	        {
	          intent = handler.getIntentForEntry(context, aw);
	        }
	      }
	    }
	    return intent;
	  }

	  public static boolean isContentUri(Uri uri) {
	    return "content".equals(uri.getScheme());
	  }

	  public static Intent createUrlIntent(Context context, String url, String serviceName) {
	    return resolveUrlIntent(context, url, serviceName, true);
	  }

	  /**
	   * Checks run in a fixed order. A leading '#' starts a search with the rest as query and
	   * serviceName parsed as scope. tel, smsto and mailto prefixes get their own intents. A
	   * content URI is routed through UriRouter. Any other URL is matched to a server service,
	   * then tried as video, then, if fallback is set, opened in the app's web view, offered to
	   * URL-specific apps or shown in a chooser. Null means nothing could take the URL.
	   */
	  public static Intent resolveUrlIntent(Context context, String url, String serviceName, boolean fallback)
	  {
	    Intent intent = null;
	    Uri uu = null;
	    Uri target = null;
	    String authServiceName = null;
	    Uri u = null;
	    BaseDataService handler = null;

	    if (TextUtils.isEmpty(url)) {
	      return null;
	    }
	    if (url.charAt(0) == '#') {
	      SearchScope scope = SearchScope.parseScope(serviceName);
	      intent = SearchActivity.createIntent(context, scope, url.substring(1));
	    }
	    else if (url.startsWith("tel")) {
	      intent = createDialIntent(url);
	    }
	    else if (url.startsWith("smsto")) {
	      intent = createSmsIntent(context, url);
	    }
	    else if (url.startsWith("mailto")) {
	      intent = createEmailIntent(context, url);
	    }
	    else {
	      u = Uri.parse(url);
	      if (isContentUri(u)) {
	        authServiceName = UriRouter.resolveUrl(u);
	        handler = (authServiceName == null) ? null : UriRouter.findHandlerByName(authServiceName);
	        intent = (handler == null) ? null : handler.createIntent(context, u);
	      }
	      else
	      {
	        ServerConfig config = ServerConfig.getCurrentInstance();

	        // When a server config exists, the service is taken from the URL and replaces the
	        // caller's serviceName, even with null.
	        if (config != null) {
	          serviceName = config.getServiceNameForUrl(url);
	        }
	        if (serviceName != null) {
	          handler = UriRouter.findHandlerByName(serviceName);

	          if (handler != null) {
	            try {
	              intent = handler.getIntentForUri(context, u);
	            } catch (IllegalArgumentException e) {
	              return intent;
	            }
	          }
	          // With no handler intent, the URL is rewritten through buildUrlWithScheme for the
	          // steps below, while u still holds the original parse.
	          if ((intent == null) && (config != null)) {
	            url = config.buildUrlWithScheme(serviceName, url);
	          }
	        }

	        String baseUrl = u.getScheme() + "://" + u.getAuthority() + u.getPath();

	        // A media suffix gives a video intent only when no service intent exists and the
	        // server allows exporting the file. A stream URL gives a video intent in every case,
	        // replacing any intent already built.
	        if (((intent == null) && (hasVideoSuffix(baseUrl)) && (config != null) && 
	          (config.isFileExportAllowed(baseUrl, null, false, true))) || 
	          (isStreamUrl(baseUrl)))
	        {
	          intent = createVideoIntent(url);
	        }

	        if ((intent == null) && (fallback)) {
	          uu = parseSchemeLowercase(url);
	          target = uu;
	          if ((url != null) && (url.indexOf("://") < 0))
	          {
	            target = parseSchemeLowercase("https://" + url);
	          }
	          if ((config != null) && (config.isServerUri(target))) {
	            // In a LotusLive environment server URLs are not opened in the web view: the user
	            // is told the service is unsupported, except on the ShowActivityEntry path, where
	            // null is returned without a message.
	            if (config.isLotusLiveEnvironment())
	            {
	              if (!(u.getPath().equals("/mobile/activities/ShowActivityEntry"))) {
	                Toast.makeText(context, context.getString(R.string.err_service_not_supported), Toast.LENGTH_SHORT).show();
	              }
	              intent = null;
	            }
	            else {
	              intent = createWebIntent(url, config.getAppName());
	            }

	          }
	          else if (URLUtil.isNetworkUrl(target.toString())) {
	            Intent browserIntent = new Intent("android.intent.action.VIEW", uu);
	            // Flags 0 rather than MATCH_DEFAULT_ONLY, so handlers without the default category
	            // are counted too.
	            List ril = queryActivities(browserIntent, 0);
	            int index = ril.size();
	            while (index-- > 0) {
	              ResolveInfo ri = (ResolveInfo)ril.get(index);
	              // Drop handlers that match no more than the scheme, such as plain browsers
	              if ((ri.match & 0xFFF0000) <= 2097152)
	              {
	                ril.remove(index);
	              }

	            }

	            // No app is left for this URL after the filtering above, so the page opens in the
	            // in-app GenericWebview with the https-completed target.
	            if (ril.size() == 0) {
	              intent = new Intent(context, GenericWebview.class);
	              intent.setData(target);
	              return intent;
	            }
	            // ril is non-empty here, so the result is an explicit intent for a single app or a
	            // chooser.
	            return buildChooserIntent(null, true, browserIntent, ril);
	          }
	          else if (((config != null) && (config.isExportAllowed())) || (!(URLUtil.isFileUrl(url))))
	          {
	            // Reached for URLs that are neither server nor network URLs; file URLs get here
	            // only when the server allows export. A null result means no app accepted the view
	            // request, and a toast says so.
	            intent = createChooserIntent(null, true, new Intent("android.intent.action.VIEW", uu));

	            if (intent == null)
	              Toast.makeText(context, context.getString(R.string.err_invoking_uri, new Object[] { url }), Toast.LENGTH_SHORT).show();
	          }
	        }
	      }
	    }
	    return intent;
	  }

	  /**
	   * A null uri falls back to the intent's data. A routed handler resolves the URI itself;
	   * otherwise buildServiceUrl derives a service landing URL, which may be null.
	   */
	  public static String resolveContentUrl(Context context, Intent intent, Uri uri) {
	    if (uri == null) uri = intent.getData();
	    String service = UriRouter.resolveUrl(uri);
	    if (service != null) {
	      BaseDataService handler = UriRouter.findHandlerByName(service);
	      if (handler != null) {
	        return handler.resolveUri(context, intent, uri);
	      }

	    }

	    return buildServiceUrl(uri, intent.getData());
	  }

	  public static String resolveIntentUrl(Context context, Intent intent)
	  {
	    return resolveRelativeUrl(context, intent, intent.getData());
	  }

	  public static String resolveRelativeUrl(Context context, Intent intent, Uri uri)
	  {
	    String prefix = ServerConfig.getCurrentInstance().buildUrl("");
	    String url = resolveContentUrl(context, intent, uri);
	    return (url == null) ? null : url.substring(prefix.length());
	  }

	  /**
	   * Null when the router knows no service for the URI. A service path containing opensocial is
	   * replaced: forums or wikis when the URI text mentions them, the contacts page when the base
	   * URL mentions contacts, else /homepage.
	   */
	  public static String buildServiceUrl(Uri uri, Uri baseUrl) {
	    if (UriRouter.resolveUrl(uri) == null)
	      return null;
	    String path = ServerConfig.getCurrentInstance().getServicePath(UriRouter.resolveUrl(uri));
	    if (path.contains("opensocial")) {
	      if (uri.toString().contains("forums"))
	        path = ServerConfig.getCurrentInstance().getServicePath("forums");
	      else if (uri.toString().contains("wikis"))
	        path = ServerConfig.getCurrentInstance().getServicePath("wikis");
	      else if ((baseUrl != null) && (baseUrl.toString().contains("contacts"))) {
	        path = "/mycontacts/home.html";
	      } else {
	        path = "/homepage";
	      }
	    }

	    return ServerConfig.getCurrentInstance().buildUrlWithAuthority(path);
	  }

	  public static Intent createWebIntent(String url, String serviceName) {
	    return createWebIntent(url, serviceName, null);
	  }

	  public static Intent createWebIntent(String url, String serviceName, Boolean useNavDrawer) {
	    return createWebIntentForActivity(url, serviceName, useNavDrawer, MainWebViewActivity.class.getName());
	  }

	  /**
	   * The explicit class in the base package makes isOwnAppIntent true, so the chooser and
	   * export logic leave this intent alone. The navigation-drawer extra is written only for a
	   * non-null flag; otherwise the receiver's default applies.
	   */
	  public static Intent createWebIntentForActivity(String url, String serviceName, Boolean useNavDrawer, String activityName) {
	    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.setClassName(PackageNames.basePackage, activityName);
	    intent.putExtra("com.ibm.lotus.connections.mobile.web.service.name", serviceName);
	    if (useNavDrawer != null)
	      intent.putExtra("com.ibm.lotus.connections.mobile.web.hasNavigationDrawer", useNavDrawer.booleanValue());
	    return intent;
	  }

	  /**
	   * True only when the device has a phone type other than 0, MDM allows the dialer and at
	   * least one DIAL handler exists. The test intent is only queried, never started, and the
	   * export filter is not applied.
	   */
	  public static boolean canDial(Context context) {
	    boolean enabled = false;
	    TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
	    if ((tm != null) && (tm.getPhoneType() != 0) && 
	      (MDM.instance().isMdmDialerAllowed())) {
	      Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:999-999-9999"));
	      enabled = context.getPackageManager().queryIntentActivities(dialIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	    }

	    return enabled;
	  }

	  /**
	   * Gated first by MDM's texting permission, then by the existence of an SMS SENDTO handler;
	   * like canDial, it asks the package manager directly.
	   */
	  public static boolean canSendText(Context context) {
	    boolean enabled = false;
	    if (MDM.instance().isMdmTextingAllowed()) {
	      Intent intent = new Intent("android.intent.action.SENDTO");
	      intent.setData(Uri.fromParts("smsto", "999-999-9999", null));

	      List activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	      if (activities.size() > 0) enabled = true;
	    }

	    return enabled;
	  }

	  /**
	   * Needs the server config to expose email and some app to handle a mailto SENDTO.
	   */
	  public static boolean canSendEmail(Context context) {
	    boolean enabled = false;
	    if (ServerConfig.getCurrentInstance().isEmailExposed()) {
	      Intent intent = new Intent("android.intent.action.SENDTO");
	      intent.setData(Uri.fromParts("mailto", "some_email@company.com", null));

	      List activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	      if (activities.size() > 0) {
	        enabled = true;
	      }
	    }
	    return enabled;
	  }

	  /**
	   * Accepts a full tel URI or a bare number; a bare number becomes the scheme-specific part of
	   * a new tel URI.
	   */
	  public static Intent createDialIntent(String number) {
	    Uri tel;
	    if (number.startsWith("tel")) {
	      tel = Uri.parse(number);
	    }
	    else
	    {
	      tel = Uri.fromParts("tel", number, null);
	    }
	    return new Intent("android.intent.action.DIAL", tel);
	  }

	  public static void dial(Context context, String number) {
	    LotusUtils.startActivitySafely(context, createDialIntent(number));
	  }

	  /**
	   * Wrapped in a system chooser titled with the email string, so the user picks the mail app.
	   */
	  public static Intent createEmailIntent(Context context, String email) {
	    Intent intent = new Intent("android.intent.action.SENDTO");
	    Uri mailto;
	    if (email.startsWith("mailto"))
	      mailto = Uri.parse(email);
	    else {
	      mailto = Uri.fromParts("mailto", email, null);
	    }
	    intent.setData(mailto);
	    return Intent.createChooser(intent, context.getString(R.string.email));
	  }

	  /**
	   * The send is handed to MDM's mdmSendEmail rather than started here.
	   */
	  public static void sendEmail(Activity context, String e)
	  {
	    Intent intent = createEmailIntent(context, e);
	    MDM.instance().mdmSendEmail(context, intent, false, 0);
	  }

	  /**
	   * Only URIs whose authority is exactly activities are handled; any other URI gives null.
	   */
	  public static Intent createActivitiesIntent(Context context, String url) {
	    Intent intent = null;

	    Uri uri = Uri.parse(url);
	    String authority = uri.getAuthority();

	    if ("activities".equals(authority)) {
	      intent = UriRouter.findHandlerByName("activities").getIntentForUri(context, uri);
	    }

	    return intent;
	  }

	  /**
	   * ctx must be an Activity, since it is cast for startIntentForFile. The MIME type is guessed
	   * from the URI path, and read permission is granted to the receiving app. emptyOkay is
	   * false, so a missing handler gives the no-activities chooser rather than null. Only
	   * ActivityNotFoundException is caught, and it is shown as a toast.
	   */
	  public static void shareFile(Context ctx, String title, String text, Uri uri) {
	    try {
	      Intent sharingIntent = new Intent("android.intent.action.SEND");

	      if (title != null) {
	        sharingIntent.putExtra("android.intent.extra.SUBJECT", title);
	      }
	      if (text != null) {
	        sharingIntent.putExtra("android.intent.extra.TEXT", text);
	      }
	      sharingIntent.putExtra("android.intent.extra.STREAM", uri);
	      String type = LotusUtils.getMimeTypeOrDefault(uri.getPath());
	      sharingIntent.setType(type);
	      sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	      Intent chooser = createChooserIntent(ctx.getString(R.string.share), false, sharingIntent);
	      LotusUtils.startIntentForFile((Activity)ctx, uri.getPath(), chooser, false, 0);
	    } catch (ActivityNotFoundException e) {
	      Toast.makeText(ctx, ctx.getResources().getString(R.string.err_file_sharing_program_not_available), Toast.LENGTH_LONG).show();
	    }
	  }

	  /**
	   * Same shape as createEmailIntent: a full smsto URI or a bare number, wrapped in a chooser.
	   */
	  public static Intent createSmsIntent(Context context, String number)
	  {
	    Intent intent = new Intent("android.intent.action.SENDTO");
	    Uri tel;
	    if (number.startsWith("smsto"))
	      tel = Uri.parse(number);
	    else {
	      tel = Uri.fromParts("smsto", number, null);
	    }
	    intent.setData(tel);

	    return Intent.createChooser(intent, context.getString(R.string.text_message));
	  }

	  public static void sendSms(Context context, String number) {
	    LotusUtils.startActivitySafely(context, createSmsIntent(context, number));
	  }

	  /**
	   * Falls back to the app_name string when no server config exists. The positive and negative
	   * path patterns come from preferences and are null when unset.
	   */
	  public static Intent createInfoPageIntent(Context ctx)
	  {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	    String url = InformationPageMode.getUrl(prefs);
	    String name = (ServerConfig.getCurrentInstance() == null) ? ctx.getString(R.string.app_name) : ServerConfig.getCurrentInstance().getAppName();
	    Intent intent = createWebIntent(url, name);

	    intent.putExtra("web_display_info_page", true);
	    intent.putExtra("web_info_page_pos_pattern", prefs.getString("InfoPagePositivePathPattern", null));
	    intent.putExtra("web_info_page_neg_pattern", prefs.getString("InfoPageNegativePathPattern", null));

	    return intent;
	  }

	  public static Intent createVideoIntent(String url) {
	    Intent i = new Intent("android.intent.action.VIEW");
	    if (url.startsWith("rtsp://"))
	    {
	      i.setData(Uri.parse(url));
	    }
	    else {
	      i.setDataAndType(Uri.parse(url), "video/*");
	    }
	    return i;
	  }

	  /**
	   * Compares the URL's ending with each entry of mediaExtensions and stops at the first match.
	   */
	  private static boolean hasVideoSuffix(String url)
	  {
	    boolean suffix = false;
	    for (int i = 0; i < PackageNames.mediaExtensions.length; ++i) {
	      if (url.endsWith(PackageNames.mediaExtensions[i])) {
	        suffix = true;
	        break;
	      }
	    }
	    return suffix;
	  }

	  private static boolean isStreamUrl(String url) {
	    boolean stream = url.startsWith("rtsp://");

	    stream |= url.endsWith(".m3u8");

	    return stream;
	  }

	  /**
	   * A listed video MIME type is playable without checking export or handlers; any other type
	   * needs export permission and then a viewer.
	   */
	  public static boolean canPlayMedia(Context context, String url, String mimetype)
	  {
	    boolean match = false;
	    if (isVideoMimeType(mimetype)) {
	      match = true;
	    }
	    else if (ServerConfig.getCurrentInstance().isFileExportAllowed(url, mimetype, false, true)) {
	      match = hasViewerForMime(context, url, mimetype);
	    }
	    return match;
	  }

	  /**
	   * Commas on both sides stop partial matches: video/mp4 matches, video/mp does not. Null is
	   * never a video type.
	   */
	  public static boolean isVideoMimeType(String mimetype) {
	    String videoMimeTypes = "video/mp4,video/3gpp,video/MP2T,video/x-matroska";

	    return (mimetype != null) && ("," + videoMimeTypes + ",").contains("," + mimetype + ",");
	  }

	  /**
	   * Static answers of hasViewerForMime, keyed by MIME type and kept until clearViewerCache.
	   */
	  private static HashMap<String, Boolean> viewerSupportCache = new HashMap();

	  /**
	   * Keyed by MIME type only, so the path matters only on the first query for a type. The check
	   * builds a VIEW intent on the decrypted provider URI and goes through hasHandlers, so export
	   * filtering applies.
	   */
	  public static boolean hasViewerForMime(Context context, String path, String mimetype)
	  {
	    if (viewerSupportCache.containsKey(mimetype)) {
	      return viewerSupportCache.get(mimetype).booleanValue();
	    }

	    Intent supportCheckIntent = new Intent("android.intent.action.VIEW");
	    Uri u = Uri.withAppendedPath(FileTransferProvider.DECRYPTED_URI, path);
	    supportCheckIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    supportCheckIntent.setDataAndType(u, mimetype);
	    boolean result = hasHandlers(supportCheckIntent);
	    viewerSupportCache.put(mimetype, Boolean.valueOf(result));
	    return result;
	  }

	  public static void clearViewerCache() {
	    viewerSupportCache.clear();
	  }

	  public static Intent createImageViewerIntent(Context context, Uri imageUri) {
	    Intent intent = new Intent(context, ImageViewerActivity.class);
	    intent.setData(imageUri);
	    return intent;
	  }

	  public static Uri parseSchemeLowercase(String url)
	  {
	    Uri uri = null;
	    if (url == null) return null;
	    uri = Uri.parse(url);
	    if (!(TextUtils.isEmpty(uri.getScheme()))) {
	      Uri.Builder builder = uri.buildUpon();
	      builder.scheme(uri.getScheme().toLowerCase());
	      uri = builder.build();
	    }
	    return uri;
	  }

	  /**
	   * accept returns true to keep a handler in the list.
	   */
	  public static abstract interface ResolveInfoFilter
	  {
	    public abstract boolean accept(ResolveInfo paramResolveInfo);
	  }
}

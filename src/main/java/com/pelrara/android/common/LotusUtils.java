package com.pelrara.android.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Set of utility functions.
 */
public class LotusUtils {
  public static MarkerInterface helper = null;

  /**
   * Whether the Honeycomb APIs container allowed.
   *
   * @return true if Honeycomb is allowed.
   */
  public static boolean isHoneycombOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * Whether the ICS APIs container allowed.
   *
   * @return true if ICS is allowed.
   */
  public static boolean isIceCreamSandwichOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  /**
   * Whether the JellyBean flavor APIs container allowed.
   *
   * @return true if JellyBean is allowed.
   */
  public static boolean isJellyBeanOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Whether the JellyBeanMR1 flavor APIs container allowed.
   *
   * @return true if JellyBeanMR1 is allowed.
   */
  public static boolean isJellyBeanMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /**
   * Whether the JellyBeanMR2 flavor APIs container allowed.
   *
   * @return true if JellyBeanMR2 is allowed.
   */
  public static boolean isJellyBeanMr2OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  /**
   * Whether the LOLLIPOP APIs container allowed.
   *
   * @return true if LOLLIPOP is allowed.
   */
  public static boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Parcels class name, then the parcelable itself. <p> It is up to the caller of readParcelable() to know what the
   * classname type is and cast appropriately.
   */
  public static void writeParcelable(Parcelable parcelable, Parcel out, int flags) {
    // A null parcelable is written as a null class name alone, which readParcelable turns back
    // into null.
    if (parcelable == null) {
      out.writeString(null);
    } else {
      // The class name must come before the contents, because the reader loads the class by this
      // name to find its CREATOR before it reads anything else.
      out.writeString(parcelable.getClass().getName());
      parcelable.writeToParcel(out, flags);
    }
  }

  /**
   * Creates instance of the proper subtype of Parcelable.
   */
  public static Parcelable readParcelable(Parcel in)
      throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException,
      ClassNotFoundException {
    // Reads in the same order writeParcelable writes: the class name first, then the object's own
    // fields. The named class must declare a static CREATOR field.
    String className = in.readString();
    if (className != null) {
      Class<?> clazz = Class.forName(className);
      // getDeclaredField only sees fields declared on the class itself. A CREATOR inherited from a
      // superclass is not found, and NoSuchFieldException is thrown.
      Creator<?> creator = (Creator<?>) clazz.getDeclaredField("CREATOR").get(null);
      return (Parcelable) creator.createFromParcel(in);
    }
    return null;
  }

  /**
   * Writes the size of a Parcelable Collection of a polymorphic Parcelable class, then the class name and contents of
   * each element. <p> It is up to the caller of readParcelableList() to know what the classname type is and cast
   * appropriately.
   */
  public static void writeParcelableList(Collection<? extends Parcelable> parcelableCollection, Parcel out, int flags) {
    // Null and empty collections both write a count of 0, so the reader cannot tell them apart.
    // Each element then uses the same layout as writeParcelable, including a null class name for a
    // null element.
    if (parcelableCollection != null && parcelableCollection.size() > 0) {
      out.writeInt(parcelableCollection.size());
      for (Parcelable parcelable : parcelableCollection) {
        if (parcelable == null) {
          out.writeString(null);
        } else {
          out.writeString(parcelable.getClass().getName());
          parcelable.writeToParcel(out, flags);
        }
      }
    } else {
      // empty collection
      out.writeInt(0);
    }
  }

  /**
   * Reads the elements of a Parcelable Collection of a polymorphic Parcelable class into the given collection. <p>
   * It is up to the caller to know what the classname type is and cast appropriately.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static <ItemType extends Parcelable> void readParcelableList(Collection<ItemType> parcelableCollection,
      Parcel in) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException,
      ClassNotFoundException {
    // Elements are appended to the caller's collection. Nothing is cleared first, so a count of 0
    // leaves the collection unchanged.
    int collectionSize = in.readInt();
    String className;
    // CREATORs are cached by class name for this call only. A list of 100 elements of one class
    // needs one reflective lookup instead of 100.
    final HashMap<String, Creator> creatorCache = new HashMap<String, Creator>();
    for (int i = 0; i < collectionSize; i++) {
      className = in.readString();
      if (className == null) {
        parcelableCollection.add(null);
      } else {
        Creator creator = creatorCache.get(className);
        if (creator == null) {
          Class<?> clazz = Class.forName(className);
          creator = (Creator<?>) clazz.getDeclaredField("CREATOR").get(null);
          creatorCache.put(className, creator);
        }
        parcelableCollection.add((ItemType) creator.createFromParcel(in));
      }
    }
  }

  /**
   * Gets the platform specific file system location where Lotus container resides. The "Lotus" directory name is
   * already added.
   *
   * @param context
   * @return the Lotus directory on external storage
   */
  public static File getLotusDirectory(Context context) {
    File lotusDir = null;

    // getExternalFilesDir is called reflectively. Any exception, or a null result, falls through
    // to the external storage root below.
    try {
      // Retrieve external files dir via reflection...
      Method m = context.getClass().getMethod("getExternalFilesDir", String.class);
      File extFilesDir = (File) m.invoke(context, (String) null);
      if (extFilesDir != null) {
        String extFilePath = extFilesDir.getAbsolutePath();

        // Collapse /sdcard/sd and /sdcard/external_sd to /sdcard...
        String temp = extFilePath.replaceAll("/sdcard/(?:external_)?sd([/$]?)", "/sdcard$1");
        if (!temp.equals(extFilePath)) {
          extFilesDir = new File(temp);
        }

        // Always add a lotus dir to this location...
        lotusDir = new File(extFilesDir, "Lotus");
      }
    } catch (Exception ex) {
      // Not found...
    }

    // Reached when reflection threw or returned null.
    if (lotusDir == null) {
      // Simply use the default dir and name...
      lotusDir = new File(Environment.getExternalStorageDirectory(), "Lotus");
    }
    // The directory is created on every call if it is missing.
    if (!lotusDir.exists()) {
      lotusDir.mkdirs();
    }

    return lotusDir;
  }

  /**
   * Gets the platform specific Lotus directory. Note that this may differ from the basic Android path.
   *
   * @param context
   * @return Location of the external Lotus root, or null if external storage is not mounted
   */
  public static String getLotusDirectoryPath(Context context) {
    String lotusDir = null;
    // Returns null, without touching the file system, unless external storage is mounted.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File d = LotusUtils.getLotusDirectory(context);
      d.mkdirs();
      lotusDir = d.getAbsolutePath();
    }
    return lotusDir;
  }

  /**
   * Gets or creates the device Id (something unique to be used for this particular device). <p/> NOT GUARANTEED to be
   * Unique! <p/> This implements the following rules:<ul> <li>First, try to get the Android ID. <li>If that doesn't
   * work then get the IMEI. <li>If that doesn't work, generate and store a random ID based on the key. </ul>
   *
   * @param context
   * @param key preference key the device Id is stored under, may be null
   * @return a device Id String, or null if there is absolutely no way to get one (such as when key is null)
   */
  public static String getOrCreateDeviceId(Context context, String key) {
    SharedPreferences prefs = BaseApplication.getDefaultPreferences(context);
    // With a null key nothing is read from or saved to preferences, so each call derives the ID
    // again.
    String deviceId = key == null ? null : prefs.getString(key, null);
    String wrappingPackage = null;

    // First, try the saved device Id
    if (deviceId == null) {
      // Next, try the Android ID
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // An empty Android ID, or this one fixed value, is treated as having no Android ID, and the
      // IMEI is tried instead.
      if (deviceId == null || deviceId.length() == 0 || "9774d56d682e549c".equals(deviceId)) {
        // Next, try IMEI
        try {
          // A missing phone permission throws SecurityException, which is logged and treated as
          // having no IMEI.
          TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

          deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException ex) {
          AppLogger.logFineThrowable(ex);
          deviceId = null;
        }
        // A null or all-zero IMEI counts as no IMEI. A generated ID is 32 uppercase hex digits
        // from a random UUID with its dashes removed, followed by _gen.
        if (deviceId == null || "000000000000000".equals(deviceId)) {
          // Finally, if nothing else works then generate a random device Id:
          // If key is null, then don't generate a random ID just return null
          if (key == null) {
            AppLogger.logFine("Cannot generate a random deviceid unless you provide a key to store it in",
                new Object[0]);
            deviceId = null;
          } else {
            // Make a random device Id and store it for future use
            deviceId = UUID.randomUUID().toString().replace("-", "")
                .toUpperCase()
                + "_gen";
          }
        }
      }

      // Every newly derived ID gets a platform prefix. With wrapping package pkg and ID abc the
      // result is Android_pkg_abc; without a package it is Android_abc. The prefixed form is what
      // gets stored.
      if (deviceId != null) {
        wrappingPackage = MDM.instance().getMdmWrappingPackage();
        if (wrappingPackage != null && wrappingPackage.length() > 0) {
          deviceId = "Android" + "_" + wrappingPackage + "_" + deviceId;
        } else {
          deviceId = "Android_" + deviceId;
        }
        // if key is = null, then this UUID is transient and exists only for this session...
        if (key != null) {
          // commit writes synchronously, so the ID is saved before it is returned.
          SharedPreferences.Editor e = prefs.edit();
          e.putString(key, deviceId);
          e.commit();
        }
      }
    }
    return deviceId;
  }

  /**
   * Copies the file if it exists. The destination file name is the same as the source.
   *
   * @param src Source file. If it doesn't exist, nothing happens
   * @param destDirectory Destination directory
   * @param preserveFileDate Whether to preserve the last-modified date
   * @return true if the copy has succeeded
   * @throws IOException
   */
  public static boolean copyFileSafely(File src, File destDirectory, boolean preserveFileDate) throws IOException {
    // A missing source returns false instead of throwing.
    if (!src.exists()) {
      return false;
    }
    // The destination keeps the source's file name and is resolved through MDM rather than built
    // as a plain File.
    File destFile = MDM.instance().getMdmFile(destDirectory.getAbsolutePath() + "/" + src.getName());
    return MDM.instance().mdmCopyFile(src, destFile, preserveFileDate);
  }

  /**
   * Opens a file described by a name for reading through MDM.
   *
   * @param filePath file name or file path to open for reading
   * @return an input stream to read data from
   * @throws FileNotFoundException
   */
  public static InputStream openInputStream(String filePath) throws FileNotFoundException {
    return MDM.instance().getMdmNewFileInputStream(filePath);
  }

  /**
   * Opens a file for writing through MDM.
   *
   * @param file file to open for writing
   * @return an output stream to write data to
   * @throws FileNotFoundException
   */
  public static OutputStream openOutputStream(File file) throws FileNotFoundException {
    return MDM.instance().getMdmNewFileOutputStream(file);
  }

  /**
   * Resolves the given file path to a file through MDM.
   *
   * @param path the possibly relative path to a file
   * @return the resolved file
   */
  public static File resolveFile(String path) {
    return MDM.instance().getMdmFile(path);
  }

  /**
   * Lists the files of a directory through MDM.
   *
   * @param directory The directory to list
   * @return An array of files listed in this directory
   */
  public static File[] listFilesSafely(File directory) {
    return MDM.instance().getMdmListFiles(directory);
  }

  /**
   * Lists the files of a directory through MDM.
   *
   * @param directory The directory to list
   * @param fileFilter A file filter to apply
   * @return An array of files listed in this directory
   */
  public static File[] listFilesByFileFilter(File directory, FileFilter fileFilter) {
    return MDM.instance().getMdmListFiles(directory, fileFilter);
  }

  /**
   * Lists the files of a directory through MDM.
   *
   * @param directory The directory to list
   * @param filter A filter to apply
   * @return An array of files listed in this directory
   */
  public static File[] listFilesByNameFilter(File directory, FilenameFilter filter) {
    return MDM.instance().getMdmListFiles(directory, filter);
  }

  /**
   * Queries MDM storage by storage type.
   *
   * @param storageType Storage type
   * @return the value reported by MDM
   */
  public static long queryStorageByType(int storageType) {
    return MDM.instance().queryMdmStorage(storageType);
  }

  /**
   * Queries MDM storage by file path.
   *
   * @param path File path
   * @return the value reported by MDM
   */
  public static long queryStorageByPath(String path) {
    return MDM.instance().queryMdmStorage(path);
  }

  /**
   * Equivalent to getSecureFilesDir(context, true)
   *
   * @see Context#getFilesDir()
   */
  public static File getFilesDir(Context context) {
    // Always asks MDM to create the directory if it does not exist.
    return getSecureFilesDir(context, true);
  }

  /**
   * Returns the files directory through MDM.
   *
   * @param context the context
   * @param makeDirectoryIfNecessary whether or not to make the directory if necessary
   * @return a File object which points to the files directory
   */
  public static File getSecureFilesDir(Context context, boolean makeDirectoryIfNecessary) {
    return MDM.instance().getMdmFilesDir(context, makeDirectoryIfNecessary);
  }

  /**
   * Returns the application specific cache directory through MDM.
   *
   * @param context the context
   * @return a File object which points to the cache directory
   */
  public static File getCacheDirectory(Context context) {
    return MDM.instance().getMdmCacheDir(context);
  }

  /**
   * Returns the path of the named database through MDM.
   *
   * @param name name of the database
   * @return a File object which points to the database path
   */
  public static File getDatabasePath(String name) {
    return MDM.instance().getMdmDatabasePath(name);
  }

  /**
   * Returns the path where the named database would be created, through MDM.
   *
   * @param name name of the database
   * @return a File object which points to the database path
   */
  public static File getDatabaseCreationPath(String name) {
    return MDM.instance().getMdmDatabaseCreationPath(name);
  }

  /**
   * See getExternalFilesDir(String)
   */
  public static File getExternalFilesDirectory(Context context) {
    // Bypasses MDM, unlike the directory getters around it. A null type asks for the app's
    // top-level external files directory.
    return context.getExternalFilesDir(null);
  }

  /**
   * Shortcut to <code>Environment.getExternalStorageDirectory()</code>.
   *
   * @return directory which is the root of external storage
   */
  public static File getExternalStorageRoot() {
    return Environment.getExternalStorageDirectory();
  }

  /**
   * Returns the selected directory through MDM.
   *
   * @param context the context
   * @param relativePath the sub-path of the directory
   * @param mode filesystem mode flags
   * @return a File object which points to the directory
   */
  public static File getDirectory(Context context, String relativePath, int mode) {
    return MDM.instance().getMdmDir(context, relativePath, mode);
  }

  /**
   * Copies an item out of the secure container.
   *
   * @param destinationName name of the item
   * @return destination file
   */
  public static File copyFromSecureContainer(String destinationName) {
    return MDM.instance().copyMdmFileFromSecureContainer(destinationName);
  }

  /**
   * Copies an item into the secure container.
   *
   * @param mdmFile item to copy
   * @return destination file
   */
  public static File copyToSecureContainer(File mdmFile) {
    return MDM.instance().copyMdmFileToSecureContainer(mdmFile);
  }

  /**
   * Return the mime type for a given filename. If static table in MimeTypeMap is not accurate we add a few fallbacks.
   *
   * @param filename filename with extension
   * @param defaultOctet whether to return an octet stream if no type was otherwise determined
   * @return mime type, or null if cannot be determined
   */
  public static String getMimeType(String filename, boolean defaultOctet) {
    String mimeType = null;

    // A null filename returns null even when defaultOctet is true. The query is trimmed first,
    // then the path, so the dot search only sees the last segment: docs/Report.ODP?v=2 yields the
    // extension odp.
    if (filename != null) {
      // Simplify dealing with filename
      int i = filename.lastIndexOf('?');
      if (i != -1) {
        filename = filename.substring(0, i);
      }
      i = filename.lastIndexOf('/');
      if (i != -1) {
        filename = filename.substring(i + 1);
      }

      // Get extension
      i = filename.lastIndexOf('.');
      // A name without a dot gets no lookup and goes straight to the default below.
      if (i != -1) {
        filename = filename.substring(i + 1);
        filename = filename.toLowerCase();

        // Look up mime type from extension
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);
        // MimeTypeMap may not know odp, so it is mapped here.
        if (mimeType == null) {
          if ("odp".equalsIgnoreCase(filename)) {
            mimeType = "application/vnd.oasis.opendocument.presentation";
          }
        }
      }
      // The octet-stream default applies only when the caller asks for it; otherwise the result is
      // null. Any type that was found is lowercased.
      if (mimeType == null) {
        if (defaultOctet) {
          mimeType = "application/octet-stream";
        }
      } else {
        mimeType = mimeType.toLowerCase();
      }
    }

    return mimeType;
  }

  /**
   * Return the mime type for a given filename. If static table in MimeTypeMap is not accurate we add a few fallbacks.
   *
   * @param filename filename with extension
   * @return mime type, or application/octet-stream if cannot be determined
   */
  public static String getMimeTypeOrDefault(String filename) {
    return getMimeType(filename, true);
  }

  /**
   * Returns the Device OS Version.
   *
   * @return Device OS Level String
   */
  public static String getOsVersion() {
    AppLogger.logFine("Device OS Level is " + Build.VERSION.RELEASE, new Object[0]);
    return Build.VERSION.RELEASE;
  }

  /**
   * Returns the Device Model
   *
   * @return Device Model String
   */
  public static String getDeviceModel() {
    AppLogger.logFine("Device Model is " + Build.MODEL, new Object[0]);
    return Build.MODEL;
  }

  /**
   * Ask the connectivity manager whether we're connected.
   *
   * @param context App Context
   * @return boolean indicating connectivity
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // No active network gives false rather than a null dereference.
    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
    if (networkInfo != null) {
      return networkInfo.isConnected();
    }
    return false;
  }

  /**
   * Tries to get the device screen density info
   */
  public static int getScreenDensity(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    display.getMetrics(metrics);

    return metrics.densityDpi;
  }

  /**
   * Gets the request's URL for the HTTP Context
   *
   * @param httpContext HTTP Context
   * @param rawUrl Flag to indicate if raw URL should be returned or not
   * @return The request's URL
   */
  public static String getRequestUrl(HttpContext httpContext, boolean rawUrl) {
    HttpRequest request = (HttpRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);

    // An unparseable request URI yields the empty string, not null.
    String url = "";
    URI requestUri;
    try {
      requestUri = new URI(request.getRequestLine().getUri());
    } catch (URISyntaxException e) {
      AppLogger.logFineThrowable(e);
      return url;
    }
    StringBuilder sb;
    // Absolute URIs are returned verbatim, so rawUrl only affects relative requests.
    if (requestUri.isAbsolute()) {
      // Absolute request
      sb = new StringBuilder(requestUri.toString());
    } else {
      // Relative request - work our own url, get host from request, add parts
      final HttpHost host = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
      sb = new StringBuilder(host.toString());
      // rawUrl keeps percent escapes. Otherwise they are decoded, so a%20b becomes a b.
      String s = rawUrl ? requestUri.getRawPath() : requestUri.getPath();
      sb.append(s);
      if (requestUri.getQuery() != null) {
        sb.append("?");
        s = rawUrl ? requestUri.getRawQuery() : requestUri.getQuery();
        sb.append(s);
      }
      if (requestUri.getFragment() != null) {
        sb.append("#");
        s = rawUrl ? requestUri.getRawFragment() : requestUri.getFragment();
        sb.append(s);
      }
    }
    url = sb.toString();
    return url;
  }

  /**
   * Get full URL from RequestWrapper
   *
   * @param httpRequest Request Wrapper
   * @param httpContext HTTP Context
   * @return Full URL
   */
  public static String getFullUrl(RequestWrapper httpRequest, HttpContext httpContext) {
    final URI requestUri = httpRequest.getURI();
    String url;
    // Unlike getRequestUrl, this uses the wrapper's URI and appends it whole, with query and
    // fragment still encoded. With no target host it returns the bare relative URI.
    if (requestUri.isAbsolute()) {
      // Absolute request
      url = requestUri.toString();
    } else {
      // Relative request - prefix the target host if there is one
      Object hostObj = httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
      String host = hostObj == null ? null : hostObj.toString();
      String s = requestUri.toString();
      url = host != null ? host + s : s;
    }
    return url;
  }

  /**
   * Gets the request's URL scheme for the HTTP Context
   *
   * @param httpContext HTTP Context
   * @return The request's URL Scheme
   */
  public static String getRequestScheme(HttpContext httpContext) {
    HttpRequest request = (HttpRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
    URI requestUri;
    // Stays empty if the request URI cannot be parsed.
    String scheme = "";
    try {
      requestUri = new URI(request.getRequestLine().getUri());
      if (requestUri.isAbsolute()) {
        // Absolute request
        scheme = requestUri.getScheme();
      } else {
        // Relative request - use target host's protocol scheme
        final HttpHost host = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        scheme = host.getSchemeName();
      }
    } catch (URISyntaxException e) {
      AppLogger.logFineThrowable(e);
    }
    return scheme;
  }

  public static String getThreadInfo() {
    return Thread.currentThread().getId() + ": " + Thread.currentThread().getName();
  }

  /**
   * Looks for "qnx" in the os.name system property.
   *
   * @return true if environment is likely qnx
   */
  public static boolean isQnx() {
    // A missing or empty os.name counts as not QNX.
    return !TextUtils.isEmpty(System.getProperty("os.name")) && System.getProperty("os.name").toLowerCase()
        .contains("qnx");
  }

  /**
   * On API levels 14 to 17, clears the menu and invokes the onCreateOptionsMenu and onPrepareOptionsMenu callbacks
   * of the given Activity or Fragment.
   *
   * @param menu menu to inflate
   * @param callback the object that implements Activity or Fragment
   */
  public static void inflateMenuCompat(Menu menu, Object callback) {
    // Runs only on API 14 through 17 inclusive; on other levels the menu is left untouched.
    if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 17) {
      menu.clear();
      // An Activity callback gets only onCreateOptionsMenu. The Fragment path also runs the
      // activity's onPrepareOptionsMenu before the fragment adds its own items.
      if (callback instanceof Activity) {
        final Activity activity = (Activity) callback;
        activity.onCreateOptionsMenu(menu);
      } else if (callback instanceof Fragment) {
        final Fragment fragment = (Fragment) callback;
        final Activity activity = fragment.getActivity();
        // A detached fragment leaves the menu cleared and empty.
        if (activity != null) {
          activity.onCreateOptionsMenu(menu);
          activity.onPrepareOptionsMenu(menu);
          fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        }
      }
    }
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return mWifi != null && mWifi.isConnected();
  }

  private static int callCounter = 0;

  /**
   * The first call returns 1. After Integer.MAX_VALUE the counter resets and the next id is 2, so
   * it never overflows to a negative value.
   */
  public static int nextId() {
    if (callCounter == Integer.MAX_VALUE) {
      callCounter = 1;
    }

    return ++callCounter;
  }

  public static void startIntentForFile(Activity activity, String filePath, Intent intent, boolean allowContainer,
      int processMsg) {
    MDM.instance().startIntentForFile(activity, filePath, intent, allowContainer, processMsg);
  }

  /**
   * Masks the values of bundle keys that contain "password" or "mamkey", ignoring case.
   *
   * @return a copy of the bundle in which the values of those keys are masked
   */
  public static Bundle maskSensitiveData(Bundle bundle) {
    // Masks keys such as userPassword or MAMKey_1, regardless of case.
    String[] keysToMask = { "password", "mamkey" };
    return maskBundle(bundle, keysToMask, MaskMode.CASE_INSENSITIVE_CONTAINS);
  }

  public static enum MaskMode {
    EXACT, CONTAINS, CASE_INSENSITIVE_CONTAINS;
  }

  /**
   * Returns null for a null bundle and the same instance when there are no keys. Otherwise it
   * returns a new bundle and leaves the input untouched.
   */
  public static Bundle maskBundle(Bundle b, String[] keys, MaskMode maskMode) {
    if (b == null) {
      return null;
    }

    if (keys == null || keys.length == 0) {
      // no keys to mask. return bundle
      return b;
    }

    final String MASK = "*****";

    switch (maskMode) {
    case EXACT:
      // EXACT copies every value with its type and overwrites only keys already present, so no
      // absent key is added.
      Bundle maskedValues = new Bundle();
      maskedValues.putAll(b);

      for (String key : keys) {
        if (b.containsKey(key)) {
          maskedValues.putString(key, MASK);
        }
      }
      return maskedValues;
    case CONTAINS:
      Bundle containsMasked = new Bundle(b);

      // A key is masked when any mask word is a substring of it, so newpassword matches password.
      for (String k : b.keySet()) {
        String obj = null;

        for (String mk : keys) {
          if (k.contains(mk)) {
            obj = MASK;
            break;
          }
        }
        if (obj != null) {
          containsMasked.putString(k, obj);
        }
      }
      return containsMasked;
    case CASE_INSENSITIVE_CONTAINS:
      Bundle containsMaskedIgnoreCase = new Bundle(b);

      for (String k : b.keySet()) {
        String obj = null;
        // Locale.US keeps lowercasing independent of the device locale.
        String lowerCase = k.toLowerCase(Locale.US);

        for (String mk : keys) {
          if (lowerCase.contains(mk.toLowerCase(Locale.US))) {
            obj = MASK;
            break;
          }
        }
        if (obj != null) {
          containsMaskedIgnoreCase.putString(k, obj);
        }
      }
      return containsMaskedIgnoreCase;
    default:
      return b;
    }
  }

  /**
   * Validates if there is an activity available to handle the intent we want to start.
   *
   * @param context application context
   * @param intent intent that we want to start
   * @return true if there is an activity that will handle this intent
   */
  public static boolean canResolveIntent(Context context, Intent intent) {
    // A null context or intent counts as unresolvable.
    if (context == null || intent == null) {
      return false;
    }

    // ACTION_CHOOSER intents carry the intent to be chosen as an extra. So, in order to validate if there is an
    // activity available to handle an ACTION_CHOOSER intent, we inspect its extra data and execute the validation
    // function using the concrete intent backing it.
    Intent concreteIntent = unwrapChooserIntent(intent);

    return concreteIntent.resolveActivity(context.getPackageManager()) != null;
  }

  public static Intent unwrapChooserIntent(Intent intent) {
    // A chooser without EXTRA_INTENT is returned as is.
    if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_INTENT)) {
      return (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }
    return intent;
  }

  public static void showUnresolvedIntentError(Context context) {
    showToast(context, null);
  }

  public static void showToast(Context context, String msg) {
    if (context == null) {
      return;
    }

    // A null or empty message falls back to the unresolved-intent string.
    msg = TextUtils.isEmpty(msg) ? context.getString(Resources2.LogMessage.err_unresolved_intent) : msg;

    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * Starts the specified Activity only if there is an activity registered to handle it. Otherwise shows an error toast
   * with the message configured on the resource string 'err_unresolved_intent'.
   *
   * @param context context to start the activity
   * @param intent intent that we want to start
   * @return true if the activity started, false if no activity with resolve for this activity
   */
  public static boolean startActivitySafely(Context context, Intent intent) {
    final boolean startedActivity;
    // When nothing resolves, a toast is shown and false is returned, instead of startActivity
    // throwing ActivityNotFoundException.
    if (canResolveIntent(context, intent)) {
      context.startActivity(intent);
      startedActivity = true;
    } else {
      startedActivity = false;

      showUnresolvedIntentError(context);
    }
    return startedActivity;
  }

  public static boolean startActivityForResultSafely(Activity context, Intent intent, int requestCode) {
    final boolean startedActivity;
    if (canResolveIntent(context, intent)) {
      context.startActivityForResult(intent, requestCode);
      startedActivity = true;
    } else {
      startedActivity = false;

      showUnresolvedIntentError(context);
    }
    return startedActivity;
  }

  public static boolean startFragmentActivitySafely(android.support.v4.app.Fragment fragment, Intent intent) {
    final boolean startedActivity;
    // getContext() is null for a detached fragment. canResolveIntent reports that as false, and
    // showToast then does nothing.
    if (canResolveIntent(fragment.getContext(), intent)) {
      fragment.startActivity(intent, null);
      startedActivity = true;
    } else {
      startedActivity = false;

      showUnresolvedIntentError(fragment.getContext());
    }
    return startedActivity;
  }

  public static boolean startFragmentActivityForResultSafely(android.support.v4.app.Fragment fragment, Intent intent,
      int requestCode) {
    final boolean startedActivity;
    if (canResolveIntent(fragment.getContext(), intent)) {
      fragment.startActivityForResult(intent, requestCode);
      startedActivity = true;
    } else {
      startedActivity = false;

      showUnresolvedIntentError(fragment.getContext());
    }
    return startedActivity;
  }

  /**
   * Reads chars from a file and returns the string.
   *
   * @param file File to read from
   * @return a string of characters read
   */
  public static String readFile(File file) {
    // Reads are capped at 100000 bytes.
    return readFileUpTo(file, 100000);
  }

  /**
   * Reads chars from a file and returns the first count number of bytes.
   *
   * @param file File to read from
   * @param count number of bytes to read
   * @return a string of characters with length up to count
   */
  public static String readFileUpTo(File file, int count) {
    StringBuilder contents = new StringBuilder();
    BufferedInputStream bis = null;
    try {
      bis = new BufferedInputStream(new FileInputStream(file));
      // Reads at most count bytes: a 40-byte file with count 100000 gives a 40-byte buffer.
      int length = Math.min((int) file.length(), count);
      byte[] contentsAsBytes = new byte[length];

      int n = 0;
      // read may return fewer bytes than requested, so it loops until the buffer is full or EOF is
      // reached.
      while (n < length) {
        int bytesRead = bis.read(contentsAsBytes, n, length - n);
        if (bytesRead == -1) {
          break;
        }
        n += bytesRead;
      }
      // Bytes are decoded as UTF-8. Any open or read failure returns the empty string.
      contents = contents.append(new String(contentsAsBytes, "UTF-8"));
    } catch (FileNotFoundException e) {
      AppLogger.logSevere("Could not open " + file.getName() + " for reading.");
      // return the empty string builder.
    } catch (IOException e) {
      AppLogger.logSevere("Could not read from " + file.getName() + ".");
      // return the empty string builder.
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          AppLogger.logSevere("Could not close " + file.getName() + ".");
        }
      }
    }
    return contents.toString();
  }

  // Names the app's callers use for the methods above.

  public static long getFreeSpace(String path) {
    return queryStorageByPath(path);
  }

  public static boolean isIntentAvailable(Context context, Intent intent) {
    return canResolveIntent(context, intent);
  }

  public static boolean isNetworkAvailable(Context context) {
    return isNetworkConnected(context);
  }

  public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
    return startActivityForResultSafely(activity, intent, requestCode);
  }

  /**
   * Picking several items at once (Intent.EXTRA_ALLOW_MULTIPLE) came with Jelly Bean MR2.
   */
  public static boolean isMultipleSelectionSupported() {
    return isJellyBeanMr2OrLater();
  }
}

/*
 * Wraps the app's default SharedPreferences in one lazily created instance, with typed getters and
 * setters for each stored key. getInstance builds the instance on its first call and returns the
 * same object afterwards, so every caller reads and writes the same store. Getters return the
 * stored value or a fixed default (null, 0 or false), and the list getters split one ';'-separated
 * string into an array. Setters write through commit(), so the value is on disk when they return.
 * Construction also folds the TAM form flag into the stored auth type.
 */
package com.pelrara.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class to abstract access to application-specific preferences.
 *
 */
public class AppPreferences
{
  /**
   * Set once by getInstance and kept for the life of the process.
   */
  private static AppPreferences instance = null;
  private Context context;
  private SharedPreferences preferences;

  private AppPreferences(Context context, SharedPreferences preferences)
  {
    this.context = context;
    // A null preferences argument selects the default shared preferences for the given context;
    // getInstance passes null.
    this.preferences = preferences != null ? preferences : PreferenceManager.getDefaultSharedPreferences(this.context);
    // the TAM auth form flag adds bit 4 to the stored auth type
    if (this.preferences.getBoolean("com.pelrara.android.common.auth_form_tam", false))
    {
      // OR-ing keeps any bits already set, so repeating this on each construction stores the same
      // value; for example a stored 1 becomes 5 and stays 5.
      setAuthType(this.preferences.getInt("com.pelrara.android.common.authType", 0) | 4);
    }
  }

  /**
   * Only the context from the first call is used; later calls ignore their argument and return the
   * existing instance.
   */
  public static AppPreferences getInstance(final Context context)
  {
    if (instance == null)
    {
      instance = new AppPreferences(context, null);
    }
    return instance;
  }

  /**
   * Answers the question should the HttpClient reject untrusted server certificates.
   */
  public boolean isRejectUntrustedCerts()
  {
    return preferences.getBoolean("RejectUntrustedCerts", false);
  }

  /**
   * Answers the question should the HttpClient accept untrusted server certificates.
   */
  public boolean isAcceptUntrustedCerts()
  {
    return preferences.getBoolean("AcceptUntrustedCerts", false);
  }

  public String getHostname()
  {
    return preferences.getString("com.pelrara.android.common.auth_form_hostname", null);
  }


  public String[] getAuthFormUrls()
  {
    return getList("com.pelrara.android.common.auth_form_urls");
  }

  public String[] getAuthFormErrorUrls()
  {
    return getList("com.pelrara.android.common.auth_form_error_urls");
  }
  
  public String[] getAuthFormHeaders()
  {
    return getList("com.pelrara.android.common.auth_form_headers");
  }

  public String[] getAuthFormUsernameFields()
  {
    return getList("com.pelrara.android.common.auth_form_username_fields");
  }

  public String[] getAuthFormPasswordFields()
  {
    return getList("com.pelrara.android.common.auth_form_password_fields");
  }

  private String[] getList(String key)
  {
    // Returns null when the key was never stored, so callers must check for null rather than for
    // an empty array.
    return getSplitValue(key, null, ";");
  }

  private String[] getSplitValue(String key, String defaultValue, String delim)
  {
    String value = preferences.getString(key, defaultValue);
    if (value == null)
    {
      return null;
    }
    else
    {
      // String.split takes a regex and drops trailing empty entries, so "a;b;" gives ["a","b"],
      // while an empty stored string gives a one-element array holding "".
      return value.split(delim);
    }
  }

  public String getInfoPagePattern()
  {
    return preferences.getString("com.pelrara.android.common.info_page_pattern", null);
  }

  public String getAuthFormName()
  {
    return preferences.getString("com.pelrara.android.common.auth_form_name", null);
  }

  public String getAlternativeAuthUrl()
  {
    return preferences.getString("alternativeAuthUrl", null);
  }

  public String getAuthUrl()
  {
    return preferences.getString("authUrl", null);
  }

  public int getCompressionMode()
  {
    return preferences.getInt("com.pelrara.android.common.HttpClient.use.compression", 0);
  }
  
  public String getRequestHeaderName()
  {
    return preferences.getString("key_app_request_header", null);
  }
  
  public String getRequestHeaderValue()
  {
    return preferences.getString("key_app_request_header_value", null);
  }
  
  public int getAuthType()
  {
    return preferences.getInt("com.pelrara.android.common.authType", 0);
  }

  public String getOauthAuthEndpoint()
  {
    return preferences.getString("com.pelrara.android.common.oauth_auth_endpoint", null);
  }

  public String getOauthTokenEndpoint()
  {
    return preferences.getString("com.pelrara.android.common.oauth_token_endpoint", null);
  }

  public String getOauthClientId()
  {
    return preferences.getString("com.pelrara.android.common.oauth_client_id", null);
  }

  public String getOauthScope()
  {
    return preferences.getString("com.pelrara.android.common.oauth_scope", null);
  }

  public boolean isAuthFormTam()
  {
    return preferences.getBoolean("com.pelrara.android.common.auth_form_tam", false);
  }

  public void setAuthUrl(String value)
  {
    // commit() writes synchronously and its boolean result is ignored; the other setters below do
    // the same.
    preferences.edit().putString("authUrl", value).commit();
  }

  public void setCompressionMode(int mode)
  {
    preferences.edit().putInt("com.pelrara.android.common.HttpClient.use.compression", mode).commit();
  }

  public void setAuthType(int value)
  {
    preferences.edit().putInt("com.pelrara.android.common.authType", value).commit();
  }

  public void setAuthFormTam(boolean isAuthFormTam)
  {
    preferences.edit().putBoolean("com.pelrara.android.common.auth_form_tam", isAuthFormTam).commit();
  }
  
}

package com.pelrara.android.common.mdm.consumer;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

/**
 * This interface is used to provide a hook for the Application to receive MDM configuration, operations and access changes
 * 
 */
public interface MDMListener {

	/**
	 * Interface fields are implicitly public, static and final, so these are compile-time
	 * constants. Each product prefix extends the common one; for example, MAIL_PREFIX is
	 * "com.ibm.mobile.mail.".
	 */
	public static String COMMON_PREFIX = "com.ibm.mobile.";
	public static String MESSAGING_PREFIX = COMMON_PREFIX + "chat.";
	public static String CONNECTIONS_PREFIX = COMMON_PREFIX + "connections.";
	public static String MAIL_PREFIX = COMMON_PREFIX + "mail.";
	public static String EDITOR_PREFIX = COMMON_PREFIX + "editor.";
	public static String MEETINGS_PREFIX = COMMON_PREFIX + "meetings.";

	/**
	 * Fully prefixed keys such as "com.ibm.mobile.user", unlike the bare USERID and PASSWORD keys
	 * below.
	 */
	public static String COMMON_USERID = COMMON_PREFIX + "user";
	public static String COMMON_PASSWORD = COMMON_PREFIX + "password";

	public static final String USERID = "user";
	public static final String PASSWORD = "password";
	public static final String AUTH_DOMAIN = "authDomain";
	public static final String SERVER_TYPE = "serverType";
	/**
	 * Possible values for the SERVER_TYPE key.
	 */
	public static final String SERVER_TYPE_CLOUD = "cloud";
	public static final String SERVER_TYPE_ONPREM = "onpremises";
	public static final String SERVER_TYPE_GREENHOUSE = "greenhouse";
	public static final String SERVER_URL = "serverURL";

	public Pair<Boolean, String> handleConfig(Context ctx, Bundle config);

	public Pair<Integer, String> handleOperation(Context ctx, String profileName, Bundle config, Bundle newConfig);

	/**
	 * This method is used to signal change in access denied state. Per MDM vendor, the application should allow or disallow access
	 * 
	 * @param ctx
	 * @param allowAccess
	 */
	public void onAllowAccessChanged(Context ctx, boolean allowAccess);

}

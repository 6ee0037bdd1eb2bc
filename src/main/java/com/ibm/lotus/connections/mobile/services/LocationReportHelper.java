/*
 * Static helpers for location reporting: checking that a usable location provider is on, posting
 * the user's position as JSON, and showing a notification that opens the permissions screen in
 * settings mode. The helpers keep no shared state.
 */
package com.ibm.lotus.connections.mobile.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PermissionsActivity;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationReportHelper {

	public static boolean isLocationEnabled(Context context) {
		// The best provider is chosen from the enabled providers with default criteria. A missing
		// LocationManager gives false, and so does the passive provider, which only receives fixes
		// requested by others.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			Criteria criteria =  new Criteria();
			String provider = lm.getBestProvider(criteria, true);
			if (!TextUtils.isEmpty(provider) && !provider.equals(LocationManager.PASSIVE_PROVIDER) && lm.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;	
	}

	public static boolean sendLocationReport(String url, String userId, String displayName, Location location) {
		boolean response = false;

		// Any null argument returns false without making a request.
		if (url == null || userId == null || displayName == null || location == null) {
			return response;
		}

		HttpPost post = null;
		JSONObject jsonobj = new JSONObject();
		StringEntity entity = null;

		try {
			// The body looks like {"userName":"A","userId":"u1","userLat":48.1,"userLong":11.5}.
			jsonobj.put("userName", displayName);
			jsonobj.put("userId", userId);
			jsonobj.put("userLat", location.getLatitude());
			jsonobj.put("userLong", location.getLongitude());
		} catch (JSONException e) {
			AppLogger.logWarning("Exception in LocationReportHelper.sendLocationReport() - " + e.getClass().getCanonicalName() + ":" + e.getLocalizedMessage());
			return response;
		}
		post = new HttpPost(url);

		try {
			post.setHeader("Content-Type", "application/json");
			// The JSON text is sent as a UTF-8 encoded body with a JSON content type.
			entity = new StringEntity(jsonobj.toString(), "UTF-8");
			post.setEntity(entity);

			HttpResponse httpResponse = HttpManager.getInstance().execute(post);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 counts as success. Any other status, including other 2xx codes, is
			// logged and returns false.
			if (statusCode == 200) {
				response = true;
			} else {
				AppLogger.logWarning("LocationReportHelper.sendLocationReport() error HttpStatus:" + statusCode);
			}
		} catch (ClientProtocolException e) {
			AppLogger.logWarning("Exception in LocationReportHelper.sendLocationReport() - " + e.getClass().getCanonicalName() + ":" + e.getLocalizedMessage());
		} catch (IOException e) {
			AppLogger.logWarning("Exception in LocationReportHelper.sendLocationReport() - " + e.getClass().getCanonicalName() + ":" + e.getLocalizedMessage());
		}
		return response;
	}
	
	public static void notifyLocationSettings(Context context) {
		Intent intent = new Intent(context, PermissionsActivity.class);
		intent.putExtra("openSettings", true);
		// FLAG_UPDATE_CURRENT with request code 0 updates the extras of an existing matching
		// PendingIntent instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PushNotifier.showNotificationWithId(context.getString(R.string.location_enable_service), pendingIntent, null, 4 * 36 * 1000);
	}
	
}

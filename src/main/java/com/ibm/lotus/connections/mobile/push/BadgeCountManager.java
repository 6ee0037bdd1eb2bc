package com.ibm.lotus.connections.mobile.push;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge counts live in two places. Services "2", "3" and "4" are kept in ServerConfig fields.
 * Other services use the BADGECOUNT text column of the services provider row whose NAME is the
 * service label. The "homepage" row holds the sum of the three ServerConfig badges.
 */
public class BadgeCountManager {

    /**
     * Makes a blocking HTTP call, so it must run off the main thread. It needs a current
     * ServerConfig and an active account, neither of which is checked for null here.
     */
    public static void fetchBadgeCount () {
        JSONObject jsonResponse = null;

        //Check to see if the badge count feature is supported by the target server.
        if (ServerConfig.getCurrentInstance().hasCapability(12)) {
            HttpResponse response = null;
            HttpManager manager = HttpManager.getInstance();

            String deviceId = AppSettings.getInstance().getDeviceId();
            String url = AccountManager2.getActiveAccount().getUrl() + "/push/GetNotificationCount?deviceId=" + deviceId;

            HttpGet get = new HttpGet(url);

            try {
                response = manager.execute(get);
                final int statusCode = response.getStatusLine().getStatusCode();
                AppLogger.i("Status code returned for badge notification count  is " + statusCode);
                if (statusCode == HttpStatus.SC_OK) {
                    String contents = EntityUtils.toString(response.getEntity(), "UTF-8");
                    try {
                        jsonResponse = new JSONObject(contents);
                    } catch (JSONException e) {
                        AppLogger.i("JSONException occurred in fetchBadgeCount " + e);
                    }
                }
            } catch (Exception e) {
                // Any failure leaves jsonResponse null, so no counts are changed.
                AppLogger.i("Exception occurred when sending request for  fetchBadgeCount " + e);
            } finally {
                MobileFileUtils.consumeResponse(response);
            }

            // A missing or empty JSON object leaves all counts as they were.
            if( jsonResponse != null && jsonResponse.length() != 0 ) {
                applyBadgeCounts(jsonResponse);
            }
        }
    }

    /**
     * Each key is a service type and each value is a string count that is added to the existing
     * count. Example: {"4":"3"} with My Notifications at 2 sets it to 5 and then rewrites the
     * homepage row with the new total. The returned rows figure is from the last update only.
     */
    private static int applyBadgeCounts(JSONObject json) {
        int rows = 0;
        try {
            Iterator<String> iter = json.keys();
            while(iter.hasNext()) {
                String type = iter.next();
                // A non-string value throws ClassCastException, and a non-numeric string throws
                // NumberFormatException. Either lands in the outer catch and stops processing of
                // the remaining keys.
                String count = (String) json.get(type);
                int increaseByCount = 0;
                if(!TextUtils.isEmpty(count)) {
                    increaseByCount = Integer.valueOf(count);
                }
                // Unknown types get an empty label and are skipped below, because they match no
                // case in the switch.
                String serviceLabel = getServiceLabel(type);
                int oldCount = BadgeCountManager.getBadgeCount(serviceLabel);

                switch(type) {
                    case "3":
                        ServerConfig.getCurrentInstance().setMentionsBadge(oldCount + increaseByCount);
                        // These three services are stored in ServerConfig, so the provider row
                        // updated is the homepage total rather than a per-service row.
                        serviceLabel = "homepage";
                        break;
                    case "4":
                        ServerConfig.getCurrentInstance().setMyNotificationsBadge(oldCount + increaseByCount);
                        serviceLabel = "homepage";
                        break;
                    case "2":
                        ServerConfig.getCurrentInstance().setActionRequiredBadge(oldCount + increaseByCount);
                        serviceLabel = "homepage";
                        break;
                }
                if(!TextUtils.isEmpty(serviceLabel)){
                    int newCount;
                    if( "homepage".equals(serviceLabel)){
                        // The homepage row is recomputed from the three ServerConfig badges
                        // instead of adding the increment.
                        newCount = getTotalBadgeCount();
                    } else {
                        newCount = oldCount + increaseByCount;
                    }
                    rows = updateServiceBadgeCount(serviceLabel, newCount);

                    AppLogger.i("BadgeCount has been updated for service " + type +"("+serviceLabel+")"+ " with oldCount: " + oldCount + " increaseByCount: " + increaseByCount +  " rows:" + rows );
                }

            }

        } catch(Exception e) {
            AppLogger.logSevere("Exception occurred in refreshBadgeCount " + e);
        }
        return rows;
    }

    /**
     * The value is written as-is into BADGECOUNT, not added to it. Returns the number of rows
     * updated, or 0 after a RemoteException.
     */
    private static int updateServiceBadgeCount(String serviceLabel, int incrementByCount) {
        int rows = 0;
        android.content.ContentProviderClient cp = null;
        try {
            Uri servicesUri = ConnectionsServicesProvider.connectionsServicesUri;
            ContentValues cv = new ContentValues(1);
            cv.put("BADGECOUNT", String.valueOf(incrementByCount));

            cp = ConnectionsApplication.getAppContext().getContentResolver().
                    acquireContentProviderClient( servicesUri );
            rows = cp.update(servicesUri, cv, "NAME=?", new String[] {serviceLabel});

        } catch(RemoteException e) {
            AppLogger.logSevere("Exception occurred in updateServiceBadgeCount " + e);
        } finally {
            if(cp != null) {
                // The client is released even when the update fails.
                cp.release();
            }
        }
        return rows;
    }

    /**
     * Requires push to be enabled and capability 12. The server request is sent even when the
     * local count is already zero or could not be read.
     */
    public static void decrementBadgeCount (String service, String uuid, String serverBadgeCount) {

        if (ServerConfig.getCurrentInstance().isPushEnabled() && ServerConfig.getCurrentInstance().hasCapability(12)) {

            int badgeCount = 0;
            //First decrement the local badge count.
            try {
                badgeCount = getBadgeCount(service);

            } catch (Exception e) {
                AppLogger.logSevere("Exception occurred when fetching the badge count from the local db " + e);
            }

            HttpResponse response = null;

            try {
                //if the badge count is greater than zero, then we will decrement. If we find that the badge count is
                // already zero, then we will not decrement it.
                if(badgeCount > 0   ){
                    JSONObject badgejsonIn = new JSONObject();
                    badgejsonIn.put(service, String.valueOf(badgeCount - 1));

                    int rows = applyBadgeCounts(badgejsonIn);
                    AppLogger.i("BadgeCount has been set to " + badgeCount + " for service "+ getServiceLabel(service )+ " with value of 0 :" + rows );
                }

                //Now decrement on the server
                String url = AccountManager2.getActiveAccount().getUrl() + "/push/DecrementBadgeCount";
                final HttpManager httpManager = HttpManager.getInstance();

                AppLogger.i("URL for decrementBadgeCount is " + url);
                HttpPost post = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("deviceId", AppSettings.getInstance().getDeviceId()));
                nameValuePairs.add(new BasicNameValuePair("service", service));
                nameValuePairs.add(new BasicNameValuePair("badgeCount", serverBadgeCount));
                // uuid is optional and is omitted from the form when null.
                if (uuid != null) {
                    nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
                }
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                response = httpManager.execute(post);

                AppLogger.i("Response code from post for decrementBadgeCount is  " + response.getStatusLine().getStatusCode());

            } catch (IOException e) {
                AppLogger.logFinerThrowableMessage(e, "IoException occurred when decrementing badge count.");
            } catch (Exception e) {
                // Otherwise we throw up an error, it is non-critical so we don't want to interrupt
                // flow.
                AppLogger.logSevereResource(R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
                AppLogger.logFinerThrowableMessage(e, "Exception occurred when decrementing badge count.");
            } finally {
                MobileFileUtils.consumeResponse(response);
            }
        }
    }

    /**
     * Type "6" clears both My Notifications and Action Required. With force, the server is told to
     * reset even when the local count is already zero.
     */
    public static void resetBadgeCount (String service, boolean force) {
        //this flag is used to determine whether the homepage badge count should be updated
        boolean needResetITM = false;

        //Check to see if the badge count feature is supported by the target server.
        if(ServerConfig.getCurrentInstance().hasCapability(12)) {
            android.content.ContentProviderClient cp = null;

            String url = AccountManager2.getActiveAccount().getUrl() + "/push/ResetBadgeCount";

            Context context = ConnectionsApplication.getAppContext();
            cp = context.getContentResolver().
                    acquireContentProviderClient( ConnectionsServicesProvider.connectionsServicesUri );

            HttpResponse response = null;

            try {
                //if the badge count is not zero, then we will reset. If we find that the badge count is
                // already zero, then we will not reset it unless forced.
                int badgeCount = getBadgeCount(service);

                // Nothing is sent to the server unless the local count is non-zero or force is
                // set.
                if(badgeCount != 0 || force){

                    AppLogger.i("reset badge count for: "+service +" force?"+force);
                    switch(service) {
                        case "3":
                            ServerConfig.getCurrentInstance().setMentionsBadge(0);
                            needResetITM = true;
                            break;
                        case "4":
                            ServerConfig.getCurrentInstance().setMyNotificationsBadge(0);
                            needResetITM = true;
                            break;
                        case "2":
                            ServerConfig.getCurrentInstance().setActionRequiredBadge(0);
                            needResetITM = true;
                            break;
                        case "6":
                            ServerConfig.getCurrentInstance().setMyNotificationsBadge(0);
                            ServerConfig.getCurrentInstance().setActionRequiredBadge(0);
                            needResetITM = true;
                            break;
                    }
                    if (needResetITM){
                        // After any ServerConfig badge is cleared, the homepage row is rebuilt
                        // from the remaining ServerConfig totals.
                        int totalBadgeCount = getTotalBadgeCount();
                        updateServiceBadgeCount("homepage", totalBadgeCount);

                    }

                    final HttpManager httpManager = HttpManager.getInstance();

                    AppLogger.i("URL for resetBadgeCount is " + url);
                    HttpPost post = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("deviceId", AppSettings.getInstance().getDeviceId()));
                    // Type "6" is not sent to the server as-is. This request carries "4", and "2"
                    // goes through the recursive call before this POST is made.
                    if ("6".equals(service)){
                        nameValuePairs.add(new BasicNameValuePair("service", "4"));
                        resetBadgeCount("2", force );
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("service", service));
                    }

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    response = httpManager.execute(post);

                    AppLogger.i("Response code from post for resetBadgeCount is  " + response.getStatusLine().getStatusCode());



                } else {
                    AppLogger.i("Returning from resetBadgeCount since local badge count is already zero: "+service);
                    // This early return also skips the local update below.
                    return;
                }

            } catch (IOException e) {
                AppLogger.logFinerThrowableMessage(e, "IoException occurred when resetting badge count.");
            } catch (Exception e) {
                // Otherwise we throw up an error, it is non-critical so we don't want to interrupt
                // flow.
                AppLogger.logSevereResource(R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
                AppLogger.logFinerThrowableMessage(e, "Exception occurred when resetting badge count.");
            }  finally {
                MobileFileUtils.consumeResponse(response);
            }

            // Runs whether or not the server request succeeded, since those exceptions are caught
            // above.
            try {
                JSONObject badgejsonIn = new JSONObject();
                badgejsonIn.put(service , "0");
                int rows = applyBadgeCounts(badgejsonIn);
                AppLogger.i("BadgeCount has been reset for service "+ getServiceLabel(service)+ " with value of 0 :" + rows );


            } catch (Exception e) {
                AppLogger.logSevere("Exception occurred when resetting badge count in the local db");
            }
        }
    }


    /**
     * "0" maps to a fixed name. "2", "3" and "4" map to localized string resources, so the
     * matching provider rows are found by that same resource text. Anything else, including "6",
     * maps to "".
     */
    private static String getServiceLabel(String serviceType) {
        Context context = ConnectionsApplication.getAppContext();
        String serviceLabel;
        switch(serviceType) {
            case "0":
                serviceLabel = "filesync";
                break;
            case "2":
                serviceLabel = context.getString(R.string.update_action_required);
                break;
            case "4":
                serviceLabel = context.getString(R.string.update_my_notifications);
                break;
            case "3":
                serviceLabel = context.getString(R.string.update_mentions);
                break;
            default:
                serviceLabel =  "";
                   break;
        }
        return serviceLabel;
    }

    /**
     * With a current ServerConfig, "2", "3", "4" and "6" are read from it and the provider is
     * never queried; "6" is Action Required plus My Notifications. Otherwise the provider row for
     * the label is read. Null, empty or unknown types return 0.
     */
    public static int getBadgeCount(String serviceType) throws RemoteException {
        int badgeCount = 0;
        android.content.ContentProviderClient cp = null;
        Cursor c = null;
        if(!TextUtils.isEmpty(serviceType)) {
            String serviceLabel = getServiceLabel(serviceType);
            ServerConfig config = ServerConfig.getCurrentInstance();
            if(config != null){
                switch(serviceType) {
                    case "3":
                        return config.getMentionsBadge();
                    case "4":
                        return config.getMyNotificationsBadge();
                    case "2":
                        return config.getActionRequiredBadge();
                    case "6":
                        return config.getActionRequiredBadge() + config.getMyNotificationsBadge();
                }
            }

            if (!TextUtils.isEmpty(serviceLabel)) {
                Uri servicesUri = ConnectionsServicesProvider.connectionsServicesUri;

                try {
                    Context context = ConnectionsApplication.getAppContext();
                    cp = context.getContentResolver().
                            acquireContentProviderClient(servicesUri);
                    c = cp.query(servicesUri, new String[]{"BADGECOUNT"}, "NAME=?", new String[]{serviceLabel}, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            String strBadgeCount = c.getString(0);
                            if (strBadgeCount != null) {
                                // Unparsable text is caught below, and the method then returns 0.
                                badgeCount = Integer.valueOf(strBadgeCount);
                            }
                            AppLogger.i("BadgeCount  for service " + serviceLabel + " is " + c.getString(0));
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logSevere("Exception occurred when fetching the badge count from the local db " + e);
                } finally {
                    if (cp != null) {
                        cp.release();
                    }
                    if(c != null) {
                        c.close();
                    }

                }
            }
        }

        return badgeCount;
    }

    /**
     * Method to get all the badge counts
     */
    private static int getTotalBadgeCount(){
        ServerConfig config = ServerConfig.getCurrentInstance();
        int totalBadgeCount = 0;
        if(config != null){
            totalBadgeCount =  config.getMentionsBadge() + config.getActionRequiredBadge() + config.getMyNotificationsBadge();
        }

        return totalBadgeCount;
    }

    // The names the stream screens use, joined to the methods above.

    public static int getUnreadCount(String serviceType) throws RemoteException {
        return getBadgeCount(serviceType);
    }

    public static void resetCount(String service, boolean force) {
        resetBadgeCount(service, force);
    }
}

package com.ibm.lotus.connections.mobile.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the intents GCMReceiver forwards with a wake lock held. As an IntentService it handles
 * them one at a time on a worker thread, so blocking calls made here stay off the main thread.
 */
public class GCMIntentService extends IntentService {

    /**
     * Created on the first registerInBackground call and then shared by every later registration.
     */
    private static com.google.android.gms.gcm.GoogleCloudMessaging gcmClient ;

    private static String accountMissingError = "ACCOUNT_MISSING";

    private static String tooManyRegistrationsError = "TOO_MANY_REGISTRATIONS";
    private static String serviceNotAvailableError = "SERVICE_NOT_AVAILABLE";

    /**
     * Retry backoff for SERVICE_NOT_AVAILABLE. It starts at two minutes, doubles each time a retry
     * is scheduled (2, 4, 8 minutes...), and goes back to two minutes once a registration id
     * arrives. It is static, so the value is kept across intents only while the process lives.
     */
    private static int retryDelayMs = 2 * 60 * 1000;

    public GCMIntentService() {
        super("Push");
    }

    /**
     * The intent is handled, and the wake lock released, only if application initialization
     * finishes within 30 seconds.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //
        // Need to determine why we arrived here.  The intent action tells us.
        //
        if (ConnectionsApplication.getInstance().waitForInitialization(30*1000)){
            String action = intent.getAction();

            // The registration action is matched ignoring case; the receive action must match
            // exactly.
            if (action.equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
                handleRegistration(intent);

            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                handleMessage(intent);
            }

            // Release the wake lock provided by the GCMReceiver.
            GCMReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Only one branch runs. A registration id wins over an error, which wins over an unregistered
     * flag. If Google Play is unavailable, the id is ignored and the error or unregistered extras
     * are checked instead.
     */
    private void handleRegistration(Intent intent ) {

        String registrationId= intent.getStringExtra("registration_id");
        AppLogger.i("Registration Id is "+ registrationId );

        String error = intent.getStringExtra("error");
        AppLogger.i("Error  is "+ error );

        String unregistered = intent.getStringExtra("unregistered");
        AppLogger.i("Unregistered is "+ unregistered);

        // Registering an id also resets the retry backoff to its two-minute start.
        if (registrationId != null && isGooglePlayAvailable(this)) {

            //reset the registration retry delay
            retryDelayMs = 2 * 60 * 1000;
            AppLogger.i("Registering id  "+ registrationId );
            DeviceAdministration.getInstance(this).registerPushToken(registrationId);

        } else if (error != null) {
            showErrorNotification(error);
        } else if (unregistered != null) {
            clearRegistration(this);
        }
    }

    /**
     * Handle the push message intent.
     */
    private void handleMessage(Intent intent) {

        //We receive the server name from the server as part of the push payload.  We will use
        // this server name to determine if the message should be processed by this app instance
        String serverName = intent.getStringExtra("SERVER_NAME");

        //Only process the message if an app can be determined to be a candidate to process it.  We
        // do this by matching on server name.
        if (TextUtils.isEmpty(serverName)) {

            //We have a message that does not have a server name, so we cannot determine
            // whether this is a valid message for this device or not. If we don't have a server name,
            // we will discard this message, since there is no other way to determine the recipient
            // of this message.
            AppLogger.i("Discarding message  for connections service since server name is null ");

            return;
        } else {

            //Adjust the server name that we use for matching so that it does not contain a port number
            int portSeparatorIndex = serverName.indexOf(":");
            // Everything from the first colon on is dropped, so "example.com:8443" becomes
            // "example.com".
            if (portSeparatorIndex >= 0) {
                serverName = serverName.substring(0, portSeparatorIndex);
            }
        }

        //Log some fields, for debugging purposes
        AppLogger.i("Server Name is "+ serverName);
        AppLogger.i("ConnService is "+ intent.getStringExtra("CONNECTIONS_SERVICE"));
        AppLogger.i("Message is "+ intent.getStringExtra("MESSAGE"));
        AppLogger.i("Uuid is "+ intent.getStringExtra("UUID"));

        //Determine if this app instance (or the active profile) is a match for this
        // message based on server name. We are matching the server host without the port,  as well
        // as the server URI itself, to ensure that we handle all use cases.
        Uri serverUri = Uri.parse(serverName);

        // Because && binds tighter than ||, this reads: non-empty path AND a current config AND
        // (active account with a server URI containing the name, OR isServerUri matches). A bare
        // host with no scheme parses as a relative Uri whose path is the whole string, so the path
        // check only rejects empty values.
        if(!TextUtils.isEmpty(serverUri.getPath()) && ServerConfig.getCurrentInstance() != null
                && (AccountManager2.getActiveAccount() != null && ServerConfig.getCurrentInstance().getServerUri() != null
                        && ServerConfig.getCurrentInstance().getServerUri().toString().contains(serverName)
                    || ServerConfig.getCurrentInstance().isServerUri(serverUri))) {
            AppLogger.i("Server URI is "+ ServerConfig.getCurrentInstance().getServerUri());
            this.routeMessage(intent);
        }
        else{
            AppLogger.i("Discarding message  for connections service "+ intent.getStringExtra("CONNECTIONS_SERVICE"));
        }
    }

    /**
     * Shows error notification
     */
    private void showErrorNotification(String error) {
        // ACCOUNT_MISSING opens the add-account settings screen. TOO_MANY_REGISTRATIONS uses an
        // empty intent. SERVICE_NOT_AVAILABLE schedules a retry and shows nothing. Any other code
        // still reaches the notifier, with title, body and pending intent all null.
        Context context = getApplicationContext();
        AppLogger.i("Error being returned is "+ error);
        Intent intent = new Intent();
        String title = null;
        String body = null;
        PendingIntent pending = null;

        // Error codes are compared ignoring case.
        if(accountMissingError.equalsIgnoreCase(error)) {
            intent.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
            title = TextFormatUtils.formatWithAppName(context,R.string.account_missing_title);
            body = TextFormatUtils.formatWithAppName(context,R.string.account_missing);
            pending = PendingIntent.getActivity(context, 0, intent, 0);
        } else if(tooManyRegistrationsError.equalsIgnoreCase(error)){
            //set up a pending intent for the targeted Activity
            title = TextFormatUtils.formatWithAppName(context,R.string.too_many_registrations_title);
            body = TextFormatUtils.formatWithAppName(context,R.string.too_many_registrations);
            pending = PendingIntent.getActivity(context, 0, intent, 0);
        }

        else if(serviceNotAvailableError.equalsIgnoreCase(error)){
           scheduleRegistrationRetry();
           return;
        }

        //Show the notification
        PushNotifier.showNotificationWithTitle(title, body, pending, null);
    }

    /**
     * Called when the registration intent carries the unregistered extra; it removes the token
     * from the server registration.
     */
    public static void clearRegistration(Context applicationContext) {
        // clear device registration on server
        if(DeviceAdministration.getInstance(applicationContext)!=null){
            DeviceAdministration.getInstance(applicationContext).unregisterPushToken();
        }
    }

    /**
     * Schedules a retry of the registration process after a delay.
     */
    private void scheduleRegistrationRetry(){
        AppLogger.i("Scheduling for registration retry.");
        // Runs on the Timer's own thread once the delay has passed. The current config is read
        // when the task fires, so no retry happens if there is none at that moment.
        TimerTask task = new TimerTask() {
            /**
             * On completion of the delay the operation to be executed
             */
            @Override
            public void run() {
                if (ServerConfig.getCurrentInstance() != null) {
                    //Register for push notifications
                    GCMIntentService.registerInBackground(GCMIntentService.this, ServerConfig.getCurrentInstance().getGcmSenderId());
                }
            }
        };
        Timer timer = new Timer();
        // The delay used here is the value before doubling: the first retry comes after 2 minutes
        // and the next one is scheduled 4 minutes out.
        timer.schedule(task, new Date(System.currentTimeMillis() + retryDelayMs));

        //Multiply the next retry interval by two.
        retryDelayMs = retryDelayMs * 2;
    }

    /**
     * Routes the push message received to the handler for its connections service
     */
    private void routeMessage(Intent intent){

        // The badge refresh runs first and makes a blocking network call on this worker thread.
        // Only then is the message dispatched by its CONNECTIONS_SERVICE value.
        final Intent receivedIntent = intent;

        //Refresh the badge counts in the connections services database
        BadgeCountManager.fetchBadgeCount();

        // "0" goes to file sync, "2" to homepage, and "3" or "4" to my notifications. Any other
        // value, or null, refreshes badges but dispatches nothing.
        String connectionService = intent.getStringExtra("CONNECTIONS_SERVICE");

        //Dispatch the message to the handler for its connections service type
        if ("0".equalsIgnoreCase(connectionService)) {
            new FileSyncPushHandler().handle(GCMIntentService.this, receivedIntent);
        }
        else if( "2".equalsIgnoreCase(connectionService)){
            HomepagePushHandler homepagePushHandler = HomepagePushHandler.getInstance();
            homepagePushHandler.handle(GCMIntentService.this, receivedIntent);
        }
        else if( "4".equalsIgnoreCase(connectionService) || "3".equalsIgnoreCase(connectionService) ){
            MyNotificationsPushHandler myNotificationsPushHandler = MyNotificationsPushHandler.getInstance();
            myNotificationsPushHandler.handle(GCMIntentService.this, receivedIntent);


        }


    }


    /**
     * Input is "resourceName;arg1,arg2". The part before the first ';' names a string resource,
     * and the comma-separated part after it supplies the format arguments; further ';' sections
     * are ignored. For example, "name;a,b" formats resource "name" with {"a","b"}. An unknown name
     * returns "".
     */
    public static String getMessageString(Context context, String input){

        String[] messageStringArray = input.split(";");
        String[] messageArguments = null;
        if( messageStringArray.length > 1){
            //we have arguments
            messageArguments = messageStringArray[1].split(",");
        }

        String identifier = messageStringArray[0];
        AppLogger.i("Message string is "+ identifier);
        int stringId = context.getResources().getIdentifier(identifier, "string", context.getPackageName());

        String pushMessage = "";

        if (stringId != 0) {
            // With no ';' in the input, messageArguments stays null and the resource is formatted
            // without arguments.
            pushMessage = context.getString(stringId, messageArguments);
        }

        //Log the push message, for debugging purposes
        AppLogger.i("PushMessage is "+ pushMessage);

        return pushMessage;

    }

    /**
     * Android specific method to check if google play services has been installed on device
     * @return whether Google Play services are available
     */
    public static boolean isGooglePlayAvailable(Context context){
        return checkGooglePlayServices(context);


    }

    /**
     * Method used to poll whether Google Play is available for use by the app. On Android devices,
     * Google Play is required and provides the Google Cloud Messaging service which is used to
     * deliver Push notifications.
     *
     * @return Whether Google Play is available on the device or not.
     */
    private static boolean checkGooglePlayServices(Context applicationContext) {
        // Returns true only for SUCCESS. Recoverable and unsupported results are just logged, and
        // no resolution dialog is shown.
        int result = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext);
        boolean isGooglePlayServicesAvailable = true;
        if(result!= com.google.android.gms.common.ConnectionResult.SUCCESS) {
            isGooglePlayServicesAvailable = false;
            if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(result)) {
                AppLogger.i("GCMIntentService - An error has occurred checking if Google Play Services is available.");
            } else {
                AppLogger.i("GCMIntentService - Google Play Services is not supported on this device.");
            }
        }
        return isGooglePlayServicesAvailable;
    }

    /**
     * Push token registration code
     *
     */
    public static void registerInBackground(final Context context, final String sender) {


        // Nothing is registered, and nothing is logged by this method, when Play services are
        // unavailable.
        if(checkGooglePlayServices(context)){

                // gcmClient.register blocks on the network, so it runs in doInBackground. Only the
                // log happens back on the main thread.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        return register(params);
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                        logResult(msg);
                    }

                    protected String register(Void... params) {
                        String msg;
                        try {
                            if (gcmClient == null) {
                                gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                            }
                            //Trigger the GCM to register with the sender ID
                            String regid = gcmClient.register(sender);
                            msg = "Device registered, registration ID=" + regid;

                            //Persist the token on the server
                            if( ServerConfig.getCurrentInstance() != null){
                                //Cache the GCM id in the ServerConfig
                                ServerConfig.getCurrentInstance().setGcmRegistrationId(regid);
                            }

                            // The token is sent on even when there is no current config to cache
                            // it in. An IOException skips both the caching and this call, leaving
                            // only the error message to log.
                            DeviceAdministration.getInstance(context).registerPushToken(regid);
                        }
                        catch (IOException ex) {
                            msg = "Error :" + ex.getMessage();
                        }
                        return msg;
                    }

                    protected void logResult(String msg) {
                        super.onPostExecute(msg);
                        AppLogger.i(msg);
                    }
                }.execute(null, null, null);

            }
    }
}

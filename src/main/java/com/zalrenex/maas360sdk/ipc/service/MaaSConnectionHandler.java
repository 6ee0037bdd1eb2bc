/*
 * Runs one IPC round trip with the MaaS360 app once its remote service binds, then hands the bound
 * service to a subclass hook that sends one event-specific request. When the SDK is not activated
 * or the subclass's event needs a refresh, onServiceConnected authenticates with encrypted app
 * credentials, checks the reported IPC library version and the status, and may stop, report
 * failure or schedule a delayed retry. It then loads or exchanges a per-package shared secret and
 * passes it to execute. The service is unbound in every outcome, and a padding failure clears the
 * stored secrets and binds again with this same handler.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import keys.IpcKeyMaterial;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.types.InterAppSecretStore;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an concrete Abstract class which implements ServiceConnection and
 * gives hooks to subclasses to define specific callbacks for an received IPC
 * <p>
 * all subclasses must implement {@link MaaSConnectionHandler#execute(SdkManager, String, MaaS360RemoteService)} and
 * {@link MaaSConnectionHandler#getEvent()}
 */

public abstract class MaaSConnectionHandler implements ServiceConnection {
    private static final String tag = MaaSConnectionHandler.class.getSimpleName();
    /**
     * Set true on connect and false in onServiceDisconnected; the NullPointerException handler
     * reads it to tell a dead MaaS connection from a real error.
     */
    private boolean connected;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLogger.debug(tag, "Connected to MaaS app : ", name.getPackageName());
        connected = true;
        SdkManager session = null;
        boolean reconnect = false;
        MaaS360RemoteService maas360Service = MaaS360RemoteService.Stub.asInterface(service);
        try {
            session = SdkManager.getInstance(true);
            // Defaults to success, so when the SDK is already activated and the event needs no
            // refresh, authentication is skipped and the flow goes straight to the shared-secret
            // check.
            int authStatus = MaasStatus.AUTHENTICATION_SUCCESSFUL.ordinal();
            String authFailureReason = null;

            if (!SdkManager.isSdkActivated() || IpcUtils.requiresRefresh(getEvent())) {
                // The same key bytes encrypt the outgoing app key and secret and decrypt every
                // element of the response.
                byte[] dummyData = IpcKeyMaterial.getKey();
                String[] encryptedResponse = maas360Service.authenticate510(
                        IpcUtils.encryptBytes(dummyData, session.getAppKey().getBytes()),
                        IpcUtils.encryptBytes(dummyData, session.getAppSecret().getBytes()),
                        575);
                // Kept as the version when the response has fewer than three elements; a third
                // element carries a JSON object with the real IPC_LIB_VERSION.
                int maasVersion = 510;
                if(encryptedResponse != null && encryptedResponse.length > 0 ) {
                    // The first response element decrypts to the status ordinal as text, which is
                    // parsed back into an int.
                    authStatus = Integer.valueOf(new String(IpcUtils.decryptBytes(dummyData, encryptedResponse[0])));
                    authFailureReason = new String(IpcUtils.decryptBytes(dummyData, encryptedResponse[1]));

                    if(encryptedResponse.length == 3) {
                        try {
                            JSONObject responseObject = new JSONObject(new String(IpcUtils.decryptBytes(dummyData, encryptedResponse[2])));
                            maasVersion = responseObject.getInt("IPC_LIB_VERSION");
                        } catch (JSONException e) {
                            AppLogger.error(tag, e.getMessage());
                            // An unreadable version JSON yields 0, which fails the minimum check
                            // below whenever getInitialState() is positive.
                            maasVersion = 0;
                        }
                    }
                } else {
                    // A null or empty response is handled as a MaaS360 app that does not support
                    // this authenticate call, and the flow ends with INVALID_SDK_VERSION.
                    AppLogger.error(tag, "MaaS360 version is less than 5.10");
                    session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.INVALID_SDK_VERSION, "INVALID_SDK_VERSION");
                    return;
                }

                session.setRetryCount(maasVersion);
                // getInitialState() is used as the lowest accepted MaaS IPC library version; a
                // lower version overrides whatever status the app returned.
                if(maasVersion < session.getInitialState()) {
                    AppLogger.error(tag, "MaaS360 version is: " + maasVersion + " But minimum allowed MaaS version is: " + session.getInitialState());
                    authStatus = MaasStatus.INVALID_SDK_VERSION.ordinal();
                    authFailureReason = "INVALID_SDK_VERSION";
                }

                // SSO is marked bypassed only for MAAS_NOT_OPERATIONAL; every other status clears
                // the flag.
                session.setSsoBypassed(authStatus == MaasStatus.MAAS_NOT_OPERATIONAL.ordinal());
                // The branches below accept success statuses and a few event-specific exceptions;
                // any matched branch that does not return falls through to the key check and
                // execute.
                if (authStatus == MaasStatus.AUTHENTICATION_SUCCESSFUL.ordinal() ||
                        authStatus == MaasStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                    AppLogger.info(tag, "Auth success. Status : " + authStatus);
                } else if (authStatus == MaasStatus.MAAS_CONTAINER_BLOCKED.ordinal() &&
                        Event.SELECTIVE_WIPE_STATUS_CHANGE == getEvent()) {
                    AppLogger.info(tag, "Container blocked. Selective wipe status update event.");
                } else if (authStatus == MaasStatus.MAAS_NOT_ENROLLED.ordinal() &&
                        Event.REMOVE_MDM_CONTROL == getEvent()) {
                    AppLogger.info(tag, "Container blocked. Removed MDM contol update event.");
                } else if (authStatus == MaasStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() &&
                        Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE == getEvent()) {
                    AppLogger.info(tag, "Container blocked. Shared user login update event.");
                } else if (authStatus == MaasStatus.MAAS_NOT_OPERATIONAL.ordinal()) {
                    AppLogger.warn(tag, "Maas not operational as Database not ready.");
                    // PIN events are still dispatched to MaaS
                    if (Event.PROMPT_FOR_PIN == getEvent() || Event.SHOW_PIN_EXPIRY_NOTIFICATION == getEvent()) {
                        // The empty statement lets PIN events continue to key exchange and execute
                        // even though MaaS reported it is not operational.
                        ;
                    } else {
                        session.onMaaSNotOperational(name.getPackageName(), authStatus);
                        return;
                    }
                } else if (authStatus < MaasStatus.values().length &&
                        IpcUtils.isNotConnectedStatus(MaasStatus.values()[authStatus]) &&
                        IpcUtils.requiresRefresh(getEvent())) {
                    Handler handler = new Handler(session.getApplication().getMainLooper());
                    // Retries after 5000 ms on the main looper through a new EventDispatchMethod
                    // for the same event, not through this handler.
                    handler.postDelayed(new RetryRunnable(getEvent(), session), 5000);
                    return;
                } else {
                    AppLogger.error(tag, session.getApplication().getPackageName(), " is not authorized");
                    session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.values()[authStatus], authFailureReason);
                    return;
                }
            }

            // The shared secret is stored per MaaS package name, so each bound package keeps its
            // own value.
            String sharedIv = InterAppSecretStore.getKey(session.getApplication(), name.getPackageName());
            // A new exchange runs when no secret is stored or the app reported
            // AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED; the new value replaces the stored
            // one.
            if(TextUtils.isEmpty(sharedIv) || authStatus == 
                                MaasStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                AppLogger.info(tag, "Exchanging key.");
                sharedIv = exchangeSharedSecret(maas360Service);
                InterAppSecretStore.storeKey(session.getApplication(), name.getPackageName(), sharedIv);
                AppLogger.debug(tag, "Saved shared secret for ", name.getPackageName());
            } else {
                AppLogger.debug(tag, "Found existing shared secret for ", name.getPackageName());
            }
            execute(session, sharedIv, maas360Service);
            // Reached only after execute returns normally, so a successful dispatch clears that
            // event's retry count.
            RetryRunnable.resetRetries(getEvent());
        } catch (RemoteException e) {
            AppLogger.error(tag,e);
            session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");
        } catch (SdkNotActivatedException e) {
            AppLogger.error(tag,e);
            session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.SDK_NOT_ACTIVATED, "SDK_NOT_ACTIVATED");
        } catch (BadPaddingException e) {
            AppLogger.error(tag,e);
            InterAppSecretStore.clearKeys(session.getApplication());
            AppLogger.info(tag, "Corrupt data. Retry connection to MaaS");
            // Set after every stored shared secret is cleared, so the finally block rebinds and
            // the next connection exchanges a fresh key.
            reconnect = true;
            return;
        } catch (NullPointerException e) {
            // A NullPointerException after onServiceDisconnected has run is logged as a warning
            // only, with no failure callback.
            if(!connected) {
                AppLogger.warn(tag, "MaaS may have died : ", e.getMessage());
                // Maas is anyway not connected, so ignore any NPE exceptions
                return;
            }
            AppLogger.error(tag,e);
            session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
        } catch (Exception e) {
            AppLogger.error(tag,e);
            session.onAppAuthenticationFailed(name.getPackageName(), MaasStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
        } finally {
            try {
                // Runs on every path, including the early returns; IllegalArgumentException is
                // caught when the service is no longer bound.
                session.getApplication().unbindService(this);
            } catch (IllegalArgumentException e) {
                AppLogger.warn(tag, e.getMessage());
            }
            if (reconnect) {
                // Rebinding happens after unbinding, so this handler receives a new
                // onServiceConnected call.
                session.connectToMaaS(this);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLogger.info(tag, "Disconnected service from MaaS");
        connected = false;
    }

    /**
     * Called only after authentication and the secret check pass; any exception it throws reaches
     * the catch blocks above and ends in a failure callback or a reconnect.
     */
    protected abstract void execute(SdkManager session, String sharedIv, MaaS360RemoteService maas360Service) throws Exception;

    /**
     * The event decides whether authentication runs, which non-success statuses are tolerated, and
     * which retry counter is used or reset.
     */
    protected abstract Event getEvent();

    private String exchangeSharedSecret(MaaS360RemoteService maas360Service) throws RemoteException {
        AppLogger.debug(tag, "Exchanging keys to arrive at Shared Secret");

        String random = IpcUtils.generateRandomId();
        byte[] encodedRndStr = Base64.encode(random.getBytes(),Base64.DEFAULT);
        // Sends a Base64-encoded random id and receives the app's Base64-encoded random value in
        // return.
        byte[] encodedRemoteRnd = maas360Service.keyExchange(encodedRndStr);
        String remoteRnd = new String(Base64.decode(encodedRemoteRnd, Base64.DEFAULT));
        // The secret is the key-material string, then the remote random value, then the local
        // random id, concatenated in that order.
        return new String(IpcKeyMaterial.getKey()) + remoteRnd + random;
    }

    private static class RetryRunnable implements Runnable {

        /**
         * Shared by all handlers and keyed by event. The counts go null→1, 1→2 … 5→6, then 6 > 5
         * stops, so each event gets six retries until it is reset.
         */
        private static Map<Event, Integer> retryCounts = new HashMap<Event, Integer>();
        SdkManager session;
        Event event;

        RetryRunnable(Event e, SdkManager s) {
            event = e;
            session = s;
        }

        public void run() {
                        if( retryCounts.get(event) != null && retryCounts.get(event) > 5) {
                            AppLogger.error(tag, "Event " + event, " retry exceeded max retries count");
                        } else {
                            int retryTimes = (retryCounts.get(event) == null)? 0 : retryCounts.get(event);
                            retryCounts.put(event, retryTimes + 1);
                            AppLogger.info(tag, "Retrying : " + event);
                            session.connectToMaaS(new EventDispatchMethod(event, null));

                        }
                    }

        static void resetRetries(Event e) {
            // A successful INIT_SDK clears the counters for every event; any other event clears
            // only its own.
            if(Event.INIT_SDK == e) {
                retryCounts.clear();
                return;
            }

            retryCounts.remove(e);
        }
    }
}

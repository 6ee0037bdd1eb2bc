/*
 * Shared server-side handling for binder commands: a subclass supplies the binder, the response
 * factory and the per-command work, and sendCommand wraps that work with caller authorization and
 * error capture. A request comes in through sendCommand and may have its callers' package
 * signatures logged. Unless the check is skipped, CallerChecks then decides whether the calling
 * UID is authorized. An authorized request goes to process, while a refused one gets an error
 * response from newInstance. Exceptions thrown by process become an error response instead of
 * propagating to the caller.
 */
package com.fenvezo.engine.binders;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;
import com.pelrara.android.common.logging.AppLogger;

public abstract class CommandBinder<RequestType extends AidlRequest, ResponseType extends AidlResponse> {

    /**
     * Debug switches: skip the caller check, log the callers' signatures
     */
    private static boolean SKIP_SIGNATURE_CHECK = false;
    /**
     * Both switches are static, so they are shared by every binder instance in the process, and
     * both default to false.
     */
    private static boolean PRINT_CALLER_INFO = false;

    /**
     * Used for the package manager lookups, the caller check and the version lookup, and handed on
     * to process.
     */
    private Context context;

    public CommandBinder(Context context) {
        this.context = context;
    }

    /**
     * Override these functions to interact with the AIDLs between all bindings
     */
    public abstract IBinder asBinder();
    /**
     * Builds the responses for refused or failed commands: sendCommand passes status 4 for an
     * unauthorized caller and 3 when process throws, echoing the request's commandId each time.
     */
    public abstract ResponseType newInstance(int commandStatus, long commandId, String commandJson);
    /**
     * Does the real command work for an authorized caller; any exception it throws is caught by
     * sendCommand and serialized into the response JSON.
     */
    public abstract ResponseType process(Context context, String commandType, long commandId, String commandJson) throws Exception;

    public ResponseType sendCommand(RequestType request) throws RemoteException {

        // Uses the process-wide SKIP_SIGNATURE_CHECK default; a per-call override needs the
        // two-argument form.
        return sendCommand(request, SKIP_SIGNATURE_CHECK);
    }

    public ResponseType sendCommand(RequestType request, boolean skipSignatureCheck) throws RemoteException {

        if (PRINT_CALLER_INFO) {

            // Log the signatures of the calling packages
            int callingUid = Binder.getCallingUid();
            PackageManager pm = context.getPackageManager();
            // A UID can map to several packages when they share a user id, so each package's
            // signatures are logged.
            String[] packages = pm.getPackagesForUid(callingUid);
            for(String packageName : packages) {
                PackageInfo pInfo = null;
                ApplicationInfo app = null;
                try {
                    pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    app = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Signature[] sig = pInfo.signatures;
                for (Signature aSig : sig) {
                    // Signatures are logged as single-line, unpadded Base64 of their raw bytes.
                    String sigb64 = Base64.encodeToString(aSig.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
                    AppLogger.logFine("[TemSafeBoundService] Package [%s] has signature [%s]", app.packageName, sigb64);
                }
            }
        }

        AppLogger.logFine("[TemBinder] Got a command with type [%s] and JSON [%s]", request.commandType, request.commandJson);

        ResponseType response;
        // The check short-circuits, so CallerChecks is not called when skipSignatureCheck is true.
        // Binder.getCallingUid reports the remote caller only while an incoming transaction is
        // being handled, so this must run on the binder thread.
        boolean authorized = true;

        // Check authorization
        if (skipSignatureCheck || CallerChecks.isAuthorized(context, Binder.getCallingUid()))
            authorized = true;
        else
            authorized = false;

        if (!authorized) {

            AppLogger.logFine("[TemBinder] Process [%d] is not authorized to use this binder", Binder.getCallingUid());
            // An empty JSON object is the payload, so a refused caller learns only the status and
            // its own commandId.
            response = newInstance(4, request.commandId, "{}");

        } else {

            AppLogger.logFine("[TemBinder] Process [%d] is authorized to use this binder", Binder.getCallingUid());

            try {

                // Process the request
                response = process(context, request.commandType, request.commandId, request.commandJson);

            } catch (Exception ex) {

                AppLogger.logFine("[TemBinder] Got an exception while processing a request [%s]. [%s]", request, ex.getMessage());
                AppLogger.logFineThrowable(ex);

                // The exception goes back as JSON inside a normal response rather than as a binder
                // exception, so the caller still gets its commandId back.
                response = newInstance(3, request.commandId, AidlResponse.exceptionToJson(ex));
            }
        }

        // Return the response (error or not)
        AppLogger.logFine("[TemBinder] Returning reponse [%s]", response);
        return response;
    }

    /**
     * Get the version code of this application
     */
    public int getVersion() throws RemoteException {
        // Reports the versionCode from the PackageInfo that CallerChecks returns for this context.
        return CallerChecks.getPackageInfo(context).versionCode;
    }
}

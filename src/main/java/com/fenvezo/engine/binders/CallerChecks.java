package com.fenvezo.engine.binders;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Checks on the applications that call a bound service.
 */
public final class CallerChecks {

    private CallerChecks() {
    }

    /**
     * A caller is authorized when it runs as this application, or when one of its packages is
     * signed with the same certificate as this application.
     *
     * @param context the service context
     * @param callingUid the uid of the calling process
     * @return true if the caller may use the binder
     */
    public static boolean isAuthorized(Context context, int callingUid) {
        if (callingUid == Process.myUid()) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(callingUid);
        if (packages == null) {
            return false;
        }
        for (String packageName : packages) {
            if (pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context a context of this application
     * @return the package information of this application
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // this application's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}

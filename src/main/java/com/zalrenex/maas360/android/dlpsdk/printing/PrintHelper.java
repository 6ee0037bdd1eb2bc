/*
 * Holds a Context and a PrintManager in a lazily created process-wide instance, together with a
 * Handler tied to the main thread.
 */
package com.zalrenex.maas360.android.dlpsdk.printing;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintHelper {

    private static final String LOG_TAG = PrintHelper.class.getSimpleName();

    private Context mContext;

    private PrintManager mPrintManager;

    private static volatile PrintHelper mInstance;

    /**
     * Bound explicitly to the main Looper, so the constructing thread needs no Looper of its own.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PrintHelper(Context context, PrintManager manager) {
        mContext = context;
        mPrintManager = manager;
    }

    /**
     * Double-checked locking on the volatile field. The first call's context and manager are kept,
     * and later arguments are ignored even if they differ.
     */
    public static PrintHelper getInstance(Context context, PrintManager manager) {
        if (mInstance == null) {
            synchronized (PrintHelper.class) {
                if (mInstance == null) {
                    mInstance = new PrintHelper(context, manager);
                }
            }
        }
        return mInstance;
    }
}

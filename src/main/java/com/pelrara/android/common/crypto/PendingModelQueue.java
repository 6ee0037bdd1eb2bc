/*
 * Holds crypto models that registered themselves before they were ready, and polls them every five
 * seconds. Each check asks every queued model for isReady, hands each ready one to AppCrypto
 * through registerWithAppCrypto and drops it from the list. Once the list is empty, the check
 * stops itself. A non-null pendingCheck marks that a check is queued.
 */
package com.pelrara.android.common.crypto;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of a pending queue so objects that are not ready are still able to function with AppCrypto.
 * */
public class PendingModelQueue {
    private static PendingModelQueue instance;
    private List<CryptoModelBase> pendingModels = new ArrayList<>();
    private Runnable pendingCheck;
    private Handler handler;

    private PendingModelQueue() {
    }

    public static PendingModelQueue getInstance() {
        if (instance == null) {
            instance = new PendingModelQueue();
        }

        return instance;
    }

    public void register(CryptoModelBase objectRequiringUpgrade) {
        pendingModels.add(objectRequiringUpgrade);

        if (!isCheckScheduled()) {
            scheduleCheck();
        }
    }

    private boolean isCheckScheduled() {
        return pendingCheck != null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls register, so
     * every check runs on that thread.
     */
    private void scheduleCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        if (pendingCheck == null) {
            pendingCheck = new PendingModelCheck();
        }

        handler.postDelayed(pendingCheck, 5000);
    }

    private void cancelCheck() {
        handler.removeCallbacks(pendingCheck);
        pendingCheck = null;
        handler = null;
    }

    private class PendingModelCheck implements Runnable {
        @Override
        public void run() {

            // It walks backwards so that remove(i) does not shift entries not yet visited.
            for (int i = pendingModels.size() - 1; i >= 0; i--) {
                CryptoModelBase model = pendingModels.get(i);

                if (model.isReady()) {
                    model.registerWithAppCrypto();
                    pendingModels.remove(i);
                }
            }

            // An empty list clears pendingCheck and handler, so the next register schedules a
            // fresh check.
            if (pendingModels.size() == 0) {
                PendingModelQueue.this.cancelCheck();
            } else {
                handler.postDelayed(this, 5000);
            }
        }
    }
}

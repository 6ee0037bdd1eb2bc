/*
 * Runnable that, when run, passes the notifier's result, its retriever's session token and its URL
 * to the notifier's callback.
 */
package com.ibm.lotus.connections.mobile.auth;

class FederatedAuthRetriever$ResultNotifier$1 implements Runnable {
    final/* synthetic */ FederatedAuthRetriever.ResultNotifier notifier;

    FederatedAuthRetriever$ResultNotifier$1(FederatedAuthRetriever.ResultNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        this.notifier.callback.onResult(this.notifier.result, this.notifier.retriever.sessionToken, this.notifier.url);
    }
}

/*
 * Decides, given an Android context, whether a held certificate is trusted.
 */
package com.pelrara.android.common.auth;

import android.content.Context;

public interface CertificateChecker {
    public boolean isTrusted(CertificateHolder cert, Context ctx);
}

package com.zalrenex.maas360.android.utilities;

/**
 * How the PIM app treats a server certificate that is not trusted, as set in its app config.
 * Travels over IPC by ordinal.
 */
public enum UntrustedCertHandlingConfig {
    ALLOW,
    PROMPT,
    REJECT
}

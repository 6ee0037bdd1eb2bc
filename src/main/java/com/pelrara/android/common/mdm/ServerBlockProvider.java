package com.pelrara.android.common.mdm;

/**
 * A block provider whose block applies to one server.
 */
public interface ServerBlockProvider extends BlockProvider {
    String getBlockedServer();
}

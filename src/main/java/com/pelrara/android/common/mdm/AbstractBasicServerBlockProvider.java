package com.pelrara.android.common.mdm;

import android.os.Bundle;

/**
 * Block provider registered under the SERVER block type; adds the block type and the blocked
 * server to the extras.
 * <p/>
 * This class must be explicitly closed to unregister from the BlockHandler.
 */
public abstract class AbstractBasicServerBlockProvider extends AbstractBasicBlockProvider implements ServerBlockProvider {
    protected String server = null;


    @Override
    protected void registerProvider() {
        // SERVER is checked last, so any OVERRIDE, GLOBAL or GLOBAL_INFO block takes precedence.
        BlockHandler.getInstance().register(this, BlockHandler.BlockProviderType.SERVER);
    }

    @Override
    public String getBlockedServer() {
        return server;
    }

    @Override
    public void addExtras(Bundle intentBundle) {
        super.addExtras(intentBundle);
        // Added after super, so these keys override same-named stored extras. The block type is
        // sent as its precedence number, 3.
        intentBundle.putInt("BlockType", BlockHandler.BlockProviderType.SERVER.precedence());
        intentBundle.putString("ServerIdentifier", getBlockedServer());
    }
}

package com.pelrara.android.common.mdm;

import android.os.Bundle;

/**
 * Provides a basic implementation of a block provider that keeps the last block message and
 * extras and forwards block and unblock calls to the BlockHandler.
 * <p/>
 * This class must be explicitly closed to unregister from the BlockHandler.
 */
public abstract class AbstractBasicBlockProvider implements BlockProvider {
    protected String lastBlockMessage = null;
    protected boolean blocked = false;
    protected Bundle extras = null;

    public AbstractBasicBlockProvider() {
        // Runs before subclass field initializers and constructor bodies, so registerProvider must
        // not depend on subclass fields.
        registerProvider();
    }

    @SuppressWarnings("unused")
    public void close() {
        // Unblock first, because BlockHandler rejects calls from unregistered providers.
        unblockAccess();
        BlockHandler.getInstance().unregister(this);
    }

    @SuppressWarnings("unused")
    public synchronized boolean blockAccess(String message) {
        // Passing null also drops the extras of an earlier block.
        return blockAccess(message, null);
    }


    public synchronized boolean blockAccess(String message, Bundle extras) {
        lastBlockMessage = message;
        // Local state is set before calling BlockHandler, which picks the blocking provider
        // through isBlocked().
        blocked = true;
        this.extras = extras;
        // Returns false when a higher precedence provider holds the block. This provider stays
        // marked blocked and may take over when that one unblocks.
        return handleAccessChange(true, message);
    }

    /**
     * Sends the unblock message
     */
    public synchronized void unblockAccess() {
        // Extras are kept, so addExtras still adds them after unblocking.
        lastBlockMessage = null;
        blocked = false;
        handleAccessChange(false, null);
    }


    protected boolean handleAccessChange(boolean blocking, String message) {
        boolean accessChanged;
        if (blocking) {
            accessChanged = BlockHandler.getInstance().blockAccess(this, message);
        } else {
            BlockHandler.getInstance().unblockAccess(this);
            accessChanged = true;
        }
        return accessChanged;
    }

    @Override
    public boolean isBlocked() {
        return blocked || lastBlockMessage != null;
    }

    /**
     * Returns the message of the last block, or null after unblocking or when blocked without a message.
     */
    @Override
    public String getBlockMessage() {
        return lastBlockMessage;
    }


    protected abstract void registerProvider();

    /**
     * Sub classes should call super first and then add their extras items.
     */
    @Override
    public void addExtras(Bundle intentBundle) {
        if (extras != null) {
            intentBundle.putAll(extras);
        }
    }
}

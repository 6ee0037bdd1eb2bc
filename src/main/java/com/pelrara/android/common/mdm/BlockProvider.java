package com.pelrara.android.common.mdm;

import android.os.Bundle;

/**
 * A source of blocks that {@link BlockHandler} tracks by precedence.
 */
public interface BlockProvider {
    boolean isBlocked();

    String getBlockMessage();

    /**
     * Adds this provider's block details to the extras sent with the block.
     */
    void addExtras(Bundle intentBundle);
}

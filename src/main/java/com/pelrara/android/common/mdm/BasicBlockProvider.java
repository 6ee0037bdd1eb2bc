package com.pelrara.android.common.mdm;

/**
 * A plain block provider. It does not register itself: whoever creates it registers it with
 * {@link BlockHandler} under the block type it needs.
 * <p/>
 * This class must be explicitly closed to unregister from the BlockHandler.
 */
public class BasicBlockProvider extends AbstractBasicBlockProvider {

    @Override
    protected void registerProvider() {
        // Registration is left to the creator, which picks the type.
    }
}

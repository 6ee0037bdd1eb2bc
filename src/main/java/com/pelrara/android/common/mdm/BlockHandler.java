/*
 * Arbitrates access blocking among registered providers grouped by BlockProviderType: enum order
 * gives precedence, and list order decides within a type. blockAccess lets a provider block only
 * if it is the first blocked provider found in that order. It then persists a block marker in
 * SharedPreferences and sends DisableAccess through MDM. unblockAccess either blocks again with
 * the next highest blocked provider or clears the marker and sends EnableAccess. applicationInit
 * and registration must come before either call. providerSync guards the lists and the block
 * holder, and stateSync guards the unblock state.
 */
package com.pelrara.android.common.mdm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockHandler {
    /**
     * Keys and file name under which the marker and message are persisted, read back by
     * isBlockMarkerSet and getBlockedMessage.
     */
    public static final String BLOCKED_MARKER = "blockHandlerBlockMarker";
    public static final String BLOCKED_MESSAGE = "blockHandlerBlockMessage";
    public static final String SHARED_PREFERERNCES_NAME = "com.blockhandler.prefs";

    /**
     * One list per non-deprecated type, created in init.
     */
    private Map<BlockProviderType, List<BlockProvider>> blockProviders;

    private boolean initialized = false;
    private Context appContext = null;
    /**
     * Held while unblockAccess runs, so a nested or concurrent unblock returns at once.
     */
    private static final String UNBLOCK_IN_PROGRESS = "unblocking";
    private static final String IDLE = "idle";
    private String currentState = IDLE;

    // use this object to sync provider changes
    private Object providerSync = new Object();

    // use this object to sync state changes
    private Object stateSync = new Object();

    /**
     * The provider whose block was last sent; when it blocks again, for example to change its
     * message, it skips the precedence check.
     */
    private BlockProvider blockHolder = null;

    /**
     * When set, replaces the application's preferences file for the marker, and lets reset clear
     * the marker without a context.
     */
    private SharedPreferences sharedPrefsOverride = null;

    /**
     * Declaration order matters: nonDeprecatedValues keeps values() order, so OVERRIDE is checked
     * first and SERVER last. precedence() is also sent as the "BlockType" extra by server
     * providers.
     */
    public enum BlockProviderType {
        OVERRIDE(0),
        GLOBAL(1),
        GLOBAL_INFO(2),
        SERVER(3);

        private int precedence;
        private boolean deprecated;

        /**
         * Every constant uses this constructor, so none is deprecated and init creates a list for
         * all four.
         */
        BlockProviderType(int level) {
            this(level, false);
        }

        BlockProviderType(int level, boolean isDeprecated) {
            precedence = level;
            deprecated = isDeprecated;
        }

        public int precedence() {
            return precedence;
        }

        public boolean isDeprecated() {
            return deprecated;
        }

        /**
         * Linear search; returns null for a precedence no constant has, such as 7.
         */
        public static BlockProviderType loadByPrecedence(int precedence) {
            for (BlockProviderType type : values()) {
                if (type.precedence() == precedence) {
                    return type;
                }
            }
            return null;
        }

        public static BlockProviderType[] nonDeprecatedValues() {
            List<BlockProviderType> types = new ArrayList<>();


            for (BlockProviderType type : values()) {
                if (!type.deprecated) {
                    types.add(type);
                }
            }
            return types.toArray(new BlockProviderType[types.size()]);
        }
    }

    // singleton pattern
    private static BlockHandler _instance = null;

    private BlockHandler() {
        init();
    }

    /**
     * Blocks access on behalf of a registered provider, unless a higher priority provider is
     * already blocking.
     *
     * @param blockProvider provider requesting the block
     * @param message       block message, may be null
     * @return true if DisableAccess was sent
     */
    public boolean blockAccess(BlockProvider blockProvider, String message) {
        if (!initialized) {
            throw new RuntimeException("BlockHandler called when not initialized.");
        }

        if (!isRegistered(blockProvider)) {
            throw new RuntimeException("BlockHandler called by an unregistered caller.");
        }
        // Null and empty messages both count as no message.
        if (TextUtils.isEmpty(message)){

            AppLogger.logInfo(MDM.instance().getMdmManagingPackageLabel(appContext) + " blocked with no message.");
        } else {
            AppLogger.logInfo(MDM.instance().getMdmManagingPackageLabel(appContext) + " blocked with message: " + message);
        }
        BlockProviderType type = getProviderType(blockProvider);

        if (type == null) {
            throw new RuntimeException("BlockHandler called with an unknown BlockProviderType");
        }

        if (type.isDeprecated()) {
            throw new RuntimeException("BlockHandler called with a deprecated BlockProviderType");
        }

        AppLogger.logFine("BlockHandler.blockAccess - checking for higher priority block providers.");

        // have the first one block, then check to see if any of the preceding are blocked,
        // if so do not send a disable async
        synchronized (providerSync) {
            // The current holder skips reordering and the precedence check and goes straight to
            // sending DisableAccess again with its new message.
            if (!isBlockHolder(blockProvider)) {
                // Reordering comes before the search because, within a type, the first blocked
                // provider in list order wins.
                setBlockOrder(blockProvider, true);
                BlockProvider highestPrecedenceProvider = getHighestBlockedProvider();
                // if another provider takes precedence, then return without changing anything

                if (highestPrecedenceProvider != blockProvider) {
                    AppLogger.logFine("BlockHandler.blockAccess - higher priority block provider found.");
                    return false;
                }
                setBlockHolder(blockProvider);
            }
        }

        // The marker is written before DisableAccess is sent, so isBlockMarkerSet already reports
        // true while MDM handles it.
        setBlockMarker(true, message);

        Bundle extras = new Bundle();

        if (message != null) {
            extras.putString("Message", message);
        }

        // Provider extras go in after "Message", so a provider key of the same name replaces it.
        blockProvider.addExtras(extras);

        MDM.instance().handleOperation(appContext, "DisableAccess", extras, null);
        AppLogger.logFine("BlockHandler.blockAccess - calling block Provider is allowed to block (there are no higher priority block providers that are blocked), sending DisableAccess");
        return true;
    }

    /**
     * Call to unblock the block.  If other providers are still blocked, the highest of them
     * blocks again; otherwise EnableAccess is sent.
     *
     * @param blockProvider object to unblock
     */
    public void unblockAccess(BlockProvider blockProvider) {
        if (!initialized) {
            throw new RuntimeException("BlockHandler called when not initialized.");
        }

        if (!isRegistered(blockProvider)) {
            throw new RuntimeException("BlockHandler called by an unregistered caller.");
        }

        AppLogger.logFine("BlockHandler.unblockAccess - Beginning unblock check");

        synchronized (stateSync) {
            // Without a marker nothing is blocked, so no EnableAccess is sent. While another
            // unblock is running, this call is dropped instead of waiting.
            if (!isBlockMarkerSet() || UNBLOCK_IN_PROGRESS.equals(getCurrentState())) {
                return; // there's nothing to do if there is no block marker, or we're already unblocking
            } else {
                setCurrentState(UNBLOCK_IN_PROGRESS);
            }
        }

        synchronized (providerSync) {
            // Only the holder clears the holder slot.
            if (isBlockHolder(blockProvider)) {
                setBlockHolder(null);
            }
            // The provider moves to the front of its type's list. The scan below relies on its
            // isBlocked already being false, which AbstractBasicBlockProvider arranges by clearing
            // its fields before calling.
            setBlockOrder(blockProvider, false);

            BlockProvider highestPrecedenceProvider = getHighestBlockedProvider();
            if (highestPrecedenceProvider != null) {
                AppLogger.logFine("BlockHandler.unblockAccess - Other providers are still blocked, calling block with the highest block provider.");
                // providerSync is reentrant, so blockAccess runs its precedence check and sends
                // DisableAccess for the next provider; the state returns to IDLE without
                // EnableAccess.
                blockAccess(highestPrecedenceProvider, highestPrecedenceProvider.getBlockMessage());
                setCurrentState(IDLE);
                return;
            }
        }
        // Reached only when no registered provider reports blocked.
        setBlockMarker(false, null);
        MDM.instance().handleOperation(appContext, "EnableAccess", null, null);
        AppLogger.logFine("BlockHandler.unblockAccess -  all blockProviders are unblocked, sending EnableAccess");
        setCurrentState(IDLE);
    }

    /**
     * commit() writes synchronously; clearing removes both keys, so getBlockedMessage returns null
     * afterwards.
     */
    private void setBlockMarker(boolean setFlag, String message) {
        SharedPreferences prefs = getSharedPreferences();
        if (setFlag) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(BLOCKED_MARKER, true);
            // A block without a message removes any earlier one so a stale message is not
            // reported.
            if (message != null) {
                editor.putString(BLOCKED_MESSAGE, message);
            } else {
                editor.remove(BLOCKED_MESSAGE);
            }
            editor.commit();
        } else {
            prefs.edit().remove(BLOCKED_MARKER).remove(BLOCKED_MESSAGE).commit();
        }
    }

    public boolean isBlockMarkerSet() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs.getBoolean(BLOCKED_MARKER, false);
    }

    public String getBlockedMessage() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs.getString(BLOCKED_MESSAGE, null);
    }

    public void replaceSharedPreferences(SharedPreferences preferences) {
        sharedPrefsOverride = preferences;
    }

    /**
     * Without an override this reads appContext, which applicationInit sets.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPrefsOverride != null) {
            return sharedPrefsOverride;
        } else {
            return appContext.getSharedPreferences(BlockHandler.SHARED_PREFERERNCES_NAME, Context.MODE_PRIVATE);
        }
    }


    /**
     * Defaults to a global registration
     */
    public void register(BlockProvider blockProvider) {
        register(blockProvider, BlockProviderType.GLOBAL);
    }

    /**
     * Register a BlockProvider.  The type for the registration must be specified.
     * If the namespace of the block is global, then make sure that it is registered in the blockProviderTypes.GLOBAL namespace.
     */
    public void register(BlockProvider blockProvider, BlockProviderType type) {
        // no resubscribing please
        boolean registered = isRegistered(blockProvider);

        // Duplicates are checked across all types, so a second registration under a different type
        // is ignored.
        if (registered || null == blockProvider) {
            return;
        }

        synchronized (providerSync) {
            // The type must be one that init created a list for.
            blockProviders.get(type).add(blockProvider);
        }

    }

    /**
     * Remove a BlockProvider from its blocktype
     */
    public void unregister(BlockProvider blockProvider) {
        synchronized (providerSync) {
            BlockProviderType type = getProviderType(blockProvider);

            if (type != null) {
                blockProviders.get(type).remove(blockProvider);
            }
        }
    }

    public boolean isRegistered(BlockProvider blockProvider) {
        boolean registered = false;

        synchronized (providerSync) {
            for (List<BlockProvider> providers : blockProviders.values()) {
                // Checks every type's list.
                registered |= providers.contains(blockProvider);
            }
        }

        return registered;
    }

    public static BlockHandler getInstance() {
        if (_instance == null) {
            _instance = new BlockHandler();
        }
        return _instance;
    }

    public void applicationInit(Application app) {
        // Only the first call stores a context; later calls are ignored until reset clears the
        // flag.
        if (!initialized) {
            appContext = app.getApplicationContext();
            initialized = true;
        }
    }

    /**
     * Returns the first type whose list holds the provider, or null if it is not registered.
     */
    private BlockProviderType getProviderType(BlockProvider blockProvider) {
        BlockProviderType providerType = null;

        synchronized (providerSync) {
            // identify the type of provider
            for (BlockProviderType type : blockProviders.keySet()) {
                if (blockProviders.get(type).contains(blockProvider)) {
                    return type;
                }
            }
        }
        return providerType;
    }

    private String getCurrentState() {
        synchronized (stateSync) {
            return currentState;
        }
    }

    private void setCurrentState(String newState) {
        synchronized (stateSync) {
            currentState = newState;
        }
    }

    private void init() {
        synchronized (providerSync) {
            blockProviders = new HashMap<>();

            for (BlockProviderType t : BlockProviderType.nonDeprecatedValues()) {
                blockProviders.put(t, new ArrayList<BlockProvider>());
            }
        }
    }

    private boolean isBlockHolder(BlockProvider blockProvider) {
        return blockHolder == blockProvider;
    }

    private void setBlockHolder(BlockProvider blockHolderProvider) {
        blockHolder = blockHolderProvider;
    }

    // reorder blockProvider within its type's list: to the front when unblocking,
    // to the end when blocking if it sits ahead of the first blocked provider
    private void setBlockOrder(BlockProvider blockProvider, boolean isBlocking) {
        if (!isBlocking) {
            BlockProviderType type = getProviderType(blockProvider);
            List<BlockProvider> providers = blockProviders.get(type);

            providers.remove(blockProvider);
            providers.add(0, blockProvider);
        } else {
            BlockProviderType type = getProviderType(blockProvider);
            List<BlockProvider> providers = blockProviders.get(type);

            int positionOfProvider = providers.indexOf(blockProvider);
            int firstBlockPosition = getBlockIndex(providers);

            // Moves the provider to the end only if it sits before every provider whose isBlocked
            // is true. With [A, B, C] and only B blocked, A at 0 is before 1, so the list becomes
            // [B, C, A] and B stays ahead. A provider that already reports blocked is never moved.
            if (positionOfProvider < firstBlockPosition) {
                providers.remove(blockProvider);
                providers.add(blockProvider);
            }
        }
    }

    // get the index of the first block provider that is blocking in providers
    private int getBlockIndex(List<BlockProvider> providers) {
        int index;

        for (BlockProvider provider : providers) {
            if (provider.isBlocked()) {
                index = providers.indexOf(provider);
                return index;
            }
        }
        // With no blocked provider this returns the list size, which is greater than any index.
        index = providers.size();
        return index;
    }

    private BlockProvider getHighestBlockedProvider() {
        BlockProvider blocker = null;
        // Types are tried from OVERRIDE to SERVER, and the first type with a blocked provider
        // decides.
        for (BlockProviderType type : BlockProviderType.nonDeprecatedValues()) {
            blocker = getHighestBlockedProvider(type);
            if (blocker != null) {
                break;
            }
        }
        return blocker;
    }

    private BlockProvider getHighestBlockedProvider(BlockProviderType type) {
        for (BlockProvider provider : blockProviders.get(type)) {
            if (provider != null && provider.isBlocked()) {
                return provider;
            }
        }
        return null;
    }

    public void reset() {
        initialized = false;
        appContext = null;
        if (sharedPrefsOverride != null) {
            // Cleared only through the override, since appContext was just nulled and the default
            // preferences need it.
            setBlockMarker(false, null);
        }
        // Recreates empty lists, dropping every registration.
        init();
        setCurrentState(IDLE);
    }
}

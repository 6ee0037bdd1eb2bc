/*
 * Carries a gateway identifier and two flags across IPC as a byte array. writeToString writes the
 * identifier, then the clear-cache flag, then the skip-prompt flag. readFromString reads them back
 * in that order, but only as far as the sender's IPC version includes them, through a stream that
 * resolves nothing but String.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MaaS360GatewayGuid implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360GatewayGuid.class.getSimpleName();

    private static ObjectInputStream newObjectInputStream(byte[] data) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Only String passes this check; any other class descriptor, or any proxy, stops
                // the read with InvalidClassException.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unsupported proxy class");
            }
        };
    }

    private String mGatewayGuid;
    private boolean mClearCachedCredentials;
    private boolean mSkipPrompt;

    /**
     * This leaves the identifier null and both flags false until readFromString sets them.
     */
    @SuppressWarnings("unused")
    public MaaS360GatewayGuid() {

    }

    public MaaS360GatewayGuid(String gatewayGuid) {
        this.mGatewayGuid = gatewayGuid;
    }

    /**
     * No constructor takes mSkipPrompt, so it stays false unless it is read from data.
     */
    public MaaS360GatewayGuid(String gatewayGuid, boolean clearCache) {
        this.mGatewayGuid = gatewayGuid;
        this.mClearCachedCredentials = clearCache;
    }

    @Override
    public byte[] writeToString() {
        // This stays null if serialization fails; the error is only logged.
        byte[] rv = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(mGatewayGuid);
            oos.writeBoolean(mClearCachedCredentials);
            oos.writeBoolean(mSkipPrompt);

            oos.flush();
            rv = baos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return rv;
    }

    @Override
    public void readFromString(byte[] data, int version) throws Exception {
        ObjectInputStream ois = newObjectInputStream(data);

        // Each field is only present from the given IPC version on
        if (version >= 515) {
            mGatewayGuid = (String) ois.readObject();
        }
        if (version >= 521) {
            mClearCachedCredentials = ois.readBoolean();
        }
        // This flag is read last because it is written last. At version 521, for example, only the
        // identifier and the clear-cache flag are read, and this field keeps its earlier value.
        if (version >= 575) {
            mSkipPrompt = ois.readBoolean();
        }
    }
}

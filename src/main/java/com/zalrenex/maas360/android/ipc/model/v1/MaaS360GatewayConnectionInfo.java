/*
 * Carries the state of one gateway connection across IPC as a byte array: credentials, tokens,
 * session key material, pinning certificates and trusted sites. writeToString writes every field
 * in one fixed order, and readFromString reads the same order but only the groups present at the
 * sender's IPC version, so a change to one must be mirrored in the other. Each list goes out as a
 * count followed by its elements, so the reader's allowed-class set needs no list class. Both
 * enums travel as ordinals, which makes the order of their constants part of the wire format.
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
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaaS360GatewayConnectionInfo implements IMaaS360Parcelable {
    private static final String LOG_TAG = MaaS360GatewayConnectionInfo.class.getSimpleName();

    /**
     * Only String, the certificate replacement form and its byte[] payload may be resolved. No
     * list class appears here because the lists are flattened into a count and their elements.
     */
    private static final Set<String> SERIALIZED_CLASS_NAMES = new HashSet<String>(Arrays.asList(
            String.class.getName(),
            "java.security.cert.Certificate$CertificateRep",
            byte[].class.getName()));

    /**
     * Every class descriptor must be in the set, or InvalidClassException stops the read. The
     * stream header is read on construction, so empty input fails before any field is read.
     */
    private static ObjectInputStream newObjectInputStream(byte[] data) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!SERIALIZED_CLASS_NAMES.contains(desc.getName())) {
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

    /**
     * This is sent as an ordinal, so inserting or reordering constants changes what a received
     * number decodes to; for example, 2 decodes to FAILED. New states are only safe when appended
     * at the end.
     */
    public enum GatewayState {
    	NOT_CONNECTED,
        CONNECTED,
        FAILED,
        FAILED_AUTH,
        FAILED_TIMED_OUT,
        FAILED_NO_CONNECTION,
        FAILED_BLOCKED,
        CANCELLED,
        FAILED_TIMESTAMP,
        FAILED_CERT_DOWNLOAD,
        FAILED_CERT_AUTH;
    }

    public static final String GATEWAY_GUID_INTENT_EXTRA_STRING = "GATEWAY_GUID_INTENT_EXTRA_STRING";

    /**
     * Also sent as an ordinal: 0 decodes to RELAY and 1 to DIRECT.
     */
    public enum GatewayConnectionMode {
        RELAY,
        DIRECT;
    }

    private String mDomain;
    private boolean mUseCachedCredentials;
    private String mUsername;
    private String mPassword;
    private String mGatewayConnectionGuid;
    private String mRelayAuthToken;
    private String mGatewayAuthToken;
    private String mSessionKey;
    private String mInitVector;
    private List<X509Certificate> mGatewayPinningCerts = new ArrayList<X509Certificate>();
    private List<X509Certificate> mProxyPinningCerts = new ArrayList<X509Certificate>();
    /**
     * With these defaults, a fresh object writes ordinal 0 for both the mode and the state.
     */
    private GatewayConnectionMode mGatewayConnectionMode = GatewayConnectionMode.RELAY;
    private GatewayState mState = GatewayState.NOT_CONNECTED;
    private String mGatewayConnectionUrl;
    private boolean mGatewayPinningEnabled;
    private String mClientCertificate;
    private String mClientCertificatePwd;
    private List<String> mSSLTrustedSites = new ArrayList<String>();
    private boolean mIsGatewayAuthCert;

    public String getGatewayConnectionGuid() {
        return mGatewayConnectionGuid;
    }

    public void setGatewayConnectionGuid(String guid) {
        mGatewayConnectionGuid = guid;
    }

    public GatewayConnectionMode getGatewayConnectionMode() {
        return mGatewayConnectionMode;
    }

    public String getGatewayConnectionUrl() {
        return mGatewayConnectionUrl;
    }

    public String getRelayAuthToken() {
        return mRelayAuthToken;
    }

    public String getGatewayAuthToken() {
        return mGatewayAuthToken;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getInitVector() {
        return mInitVector;
    }

    public GatewayState getState() {
		return mState;
	}

    public boolean isGatewayPinningEnabled() {
        return mGatewayPinningEnabled;
    }

    /**
     * This returns the field's own list, not a copy, so a caller's changes alter what
     * writeToString sends.
     */
    public List<X509Certificate> getGatewayPinningCerts() {
        return mGatewayPinningCerts;
    }

    public List<X509Certificate> getProxyPinningCerts() {
        return mProxyPinningCerts;
    }

    public String getClientCertificate() {
        return mClientCertificate;
    }

    public String getClientCertificatePwd() {
        return mClientCertificatePwd;
    }

    public List<String> getSSLTrustedSites() {
        return mSSLTrustedSites;
    }

    public boolean isGatewayAuthCert() {
        return mIsGatewayAuthCert;
    }

    @Override
	public byte[] writeToString() {
        // This stays null if serialization fails; the exception is only logged.
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(mGatewayConnectionGuid);
            oos.writeBoolean(mUseCachedCredentials);

            oos.writeObject(mUsername);
            oos.writeObject(mDomain);
            oos.writeObject(mPassword);

            // The mode is written as an int, and readFromString uses it as an index into values().
            oos.writeInt(mGatewayConnectionMode.ordinal());

            oos.writeObject(mGatewayConnectionUrl);

            oos.writeObject(mRelayAuthToken);
            oos.writeObject(mGatewayAuthToken);

            oos.writeObject(mSessionKey);
            oos.writeObject(mInitVector);

            oos.writeInt(mState.ordinal());

            oos.writeBoolean(mGatewayPinningEnabled);

            // The count comes first so the reader knows how many certificate objects follow; an
            // empty list writes just 0.
            oos.writeInt(mGatewayPinningCerts.size());
            for (X509Certificate gatewayPinningCert : mGatewayPinningCerts) {
                oos.writeObject(gatewayPinningCert);
            }

            oos.writeInt(mProxyPinningCerts.size());
            for (X509Certificate proxyPinningCert : mProxyPinningCerts) {
                oos.writeObject(proxyPinningCert);
            }

            oos.writeObject(mClientCertificate);
            oos.writeObject(mClientCertificatePwd);

            oos.writeInt(mSSLTrustedSites.size());
            for (String sslTrustedSite : mSSLTrustedSites) {
                oos.writeObject(sslTrustedSite);
            }

            oos.writeBoolean(mIsGatewayAuthCert);

            // The flush pushes buffered block data, including the final boolean, into the array
            // before it is copied.
            oos.flush();
            rv = baos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e);
        }
        return rv;
    }

    @Override
	public void readFromString(byte[] data, int version) throws Exception {
        // The version is the sender's, and it decides which groups below are present; if the
        // version is higher than the data actually holds, the read runs past the end and throws.
        ObjectInputStream ois = newObjectInputStream(data);
        // Each group of fields is only present from the given IPC version on
        if (version >= 515) {
            mGatewayConnectionGuid = (String) ois.readObject();
            mUseCachedCredentials = ois.readBoolean();

            mUsername = (String) ois.readObject();
            mDomain = (String) ois.readObject();
            mPassword = (String) ois.readObject();

            // A number outside 0..1 throws ArrayIndexOutOfBoundsException, which escapes
            // readFromString.
            mGatewayConnectionMode = GatewayConnectionMode.values()[ois.readInt()];

            mGatewayConnectionUrl = (String) ois.readObject();

            mRelayAuthToken = (String) ois.readObject();
            mGatewayAuthToken = (String) ois.readObject();

            mSessionKey = (String) ois.readObject();
            mInitVector = (String) ois.readObject();

            // The state ordinal must lie within the constants of GatewayState, or the array index
            // throws.
            mState = GatewayState.values()[ois.readInt()];
        }
        // The lists are replaced before the version checks, so a version below 532 yields empty
        // pinning lists and a version below 555 yields an empty trusted-site list. For example,
        // version 535 reads the first group, the pinning data and the client certificate pair, but
        // no sites.
        mGatewayPinningCerts = new ArrayList<X509Certificate>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();
        mSSLTrustedSites = new ArrayList<String>();
        if (version >= 532) {
            mGatewayPinningEnabled = ois.readBoolean();
            // The counts and elements mirror writeToString. A count of 0 or less reads no
            // elements, and each certificate is read and cast one at a time.
            int count = ois.readInt();
            for (int i = 0; i < count; i++) {
                X509Certificate cert = (X509Certificate) ois.readObject();
                mGatewayPinningCerts.add(cert);
            }
            count = ois.readInt();
            for (int i = 0; i < count; i++) {
                X509Certificate cert = (X509Certificate) ois.readObject();
                mProxyPinningCerts.add(cert);
            }
        }
        if (version >= 535) {
            mClientCertificate = (String) ois.readObject();
            mClientCertificatePwd = (String) ois.readObject();
        }
        if (version >= 555) {
            int count = ois.readInt();
            for (int i = 0; i < count; i++) {
                String site = (String) ois.readObject();
                mSSLTrustedSites.add(site);
            }
        }
        // This field is last in the stream, so only senders at version 575 or above supply it;
        // below that it keeps its earlier value.
        if (version >= 575) {
            mIsGatewayAuthCert = ois.readBoolean();
        }
    }
}

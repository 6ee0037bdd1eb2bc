/*
 * Carries certificate pinning settings: an on/off flag, a list of URL-to-certificate pairs, and a
 * list of certificates for the proxy. writeToString writes the flag and then both lists as whole
 * serialized objects. readFromString reads them in that order behind a class allowlist that admits
 * the list type, the pair type and X.509 certificates. The lists start empty in the constructor
 * and are reset to empty at the start of each read. CertPinningInfo is the Serializable pair type,
 * and in this code its fields are filled only by deserialization.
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
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaaS360CertPinningInfo implements IMaaS360Parcelable {
    
    private static final String LOG_TAG = MaaS360CertPinningInfo.class.getSimpleName();

    /**
     * These names are accepted in addition to any X509Certificate subclass. Java serializes a
     * Certificate through a replacement, Certificate$CertificateRep, which carries the type name
     * and the encoded bytes; that is why it and byte[] are listed. The certificate is rebuilt from
     * them on read.
     */
    private static final List<String> ALLOWED_CLASSES = Arrays.asList(
            ArrayList.class.getName(),
            String.class.getName(),
            byte[].class.getName(),
            "java.security.cert.Certificate$CertificateRep",
            CertPinningInfo.class.getName());

    private boolean mCertPinningEnabled;
    private List<CertPinningInfo> mCertPinningInfoList;
    private List<X509Certificate> mProxyPinningCerts;

    /**
     * Starts with empty lists so that writeToString and the getters see lists, not null, before
     * any read.
     */
    public MaaS360CertPinningInfo() {
        mCertPinningInfoList = new ArrayList<CertPinningInfo>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();        
    }

    /**
     * @return true if Cert pinning is enabled, false otherwise
     */
    public boolean isCertPinningEnabled() {
        return mCertPinningEnabled;
    }

    /**
     * @return the list of CertPinningInfo objects in this MaaS360CertPinningInfo object
     */
    public List<CertPinningInfo> getCertPinningInfoList() {
        return mCertPinningInfoList;
    }

    /**
     * @return the list of certs pinned by the proxy
     */
    public List<X509Certificate> getProxyPinningCerts() {
        return mProxyPinningCerts;
    }

    @Override
    public byte[] writeToString() {
        // Returned as null when writing fails; the exception is only logged.
        byte[] outputByteArray = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeBoolean(mCertPinningEnabled);
            // Both lists are written as whole objects, so each CertPinningInfo and certificate
            // inside goes through default Java serialization.
            objectOutputStream.writeObject(mCertPinningInfoList);
            objectOutputStream.writeObject(mProxyPinningCerts);

            objectOutputStream.flush();
            outputByteArray = byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            AppLogger.error(LOG_TAG, exception);
        }
        return outputByteArray;
    }

    @Override
    public void readFromString(byte[] binaryString, int verMajor) throws Exception {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryString);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is resolved first because the X509Certificate check needs the loaded
                // Class. A stream naming a class that cannot be found therefore fails here with
                // ClassNotFoundException before the allowlist is checked.
                Class<?> resolved = super.resolveClass(desc);
                // A class passes if its name is listed or it is X509Certificate or a subtype;
                // anything else throws InvalidClassException.
                if (!ALLOWED_CLASSES.contains(desc.getName()) && !X509Certificate.class.isAssignableFrom(resolved)) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return resolved;
            }
        };
        // These resets happen before the version check. A writer below 532 therefore leaves both
        // lists empty, while mCertPinningEnabled keeps its previous value.
        mCertPinningInfoList = new ArrayList<CertPinningInfo>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();
        if (verMajor >= 532) {
            mCertPinningEnabled = objectInputStream.readBoolean();
            // The casts are unchecked; the element types are limited only by the allowlist in
            // resolveClass.
            mCertPinningInfoList = (List<CertPinningInfo>) objectInputStream.readObject();
            mProxyPinningCerts = (List<X509Certificate>) objectInputStream.readObject();
        }
    }

    /**
     * Object to hold the SSL pinning related info
     */
    public static class CertPinningInfo implements Serializable {

        private static final long serialVersionUID = -2299649028510233456L;

        /*
         * URL to which SSL cert is pinned
         */
        private String mPinningUrl;

        /*
         * SSL cert that is pinned for given URL
         */
        private X509Certificate mPinningCert;

        /**
         * @return the URL for this certificate
         */
        public String getPinningUrl() {
            return mPinningUrl;
        }

        /**
         * @return the certificate
         */
        public X509Certificate getPinningCert() {
            return mPinningCert;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            // Produces two lines, "URL: " with the URL and "Cert: " with the certificate's own
            // text.
            stringBuilder.append("URL: ")
                    .append(mPinningUrl).append("\n")
                    .append("Cert: ")
                    .append(mPinningCert.toString());

            return stringBuilder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The lists print through their own toString, which calls CertPinningInfo.toString for
        // each pair; the result ends with a newline.
        stringBuilder.append("Enabled: ")
                .append(mCertPinningEnabled).append("\n")
                .append("Certs: ")
                .append(mCertPinningInfoList).append("\n")
                .append("Proxy Certs: ")
                .append(mProxyPinningCerts).append("\n");

        return stringBuilder.toString();
    }
}

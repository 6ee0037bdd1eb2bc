/*
 * Carries a first-party app's device and server settings across IPC as a byte array built with
 * Java object serialization. writeToString always writes every field in one fixed order, which is
 * the newest layout. readFromString reads them back in that same order, but only the groups that
 * the sender's IPC version says are present, so any change to one method must be mirrored in the
 * other. Reading goes through a stream that resolves only the classes in SERIALIZED_CLASS_NAMES
 * and refuses proxy classes.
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

public class MaaS360FirstPartyAppContext implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360FirstPartyAppContext.class.getSimpleName();

    /**
     * Classes a reader may resolve: ArrayList for the list fields, plus the certificate
     * replacement form and its byte[] payload, which is how X509Certificate instances are
     * serialized. A new field of any other class type needs an entry here, or reading it fails
     * with InvalidClassException.
     */
    private static final Set<String> SERIALIZED_CLASS_NAMES = new HashSet<String>(Arrays.asList(
            String.class.getName(),
            ArrayList.class.getName(),
            "java.security.cert.Certificate$CertificateRep",
            byte[].class.getName()));

    /**
     * The anonymous subclass checks every class descriptor against the set. Its constructor reads
     * the stream header, so empty or non-serialized input throws here, before any field is read.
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
                // No proxy is part of this payload, so any proxy descriptor ends the read.
                throw new InvalidClassException("Unsupported proxy class");
            }
        };
    }

    private boolean mIsSecureBrowserPropertyEnabled;
    private String mLicenseKey;
    private String mCorporateId;
    private String mSecurityKey;
    private String mMaaSRootId;
    private String mOnPremURL;
    private String mRegServerURL;
    private String mAuthServerURL;
    private String mServicesURL;
    private String mUploadServerURL;
    private String mAuthType;
    private String mImei;
    /**
     * The lists start empty rather than null, so a fresh object still writes a valid empty list.
     */
    private List<String> mDownloadServerURL = new ArrayList<String>();
    private boolean mMaaSPinningEnabled;
    private List<X509Certificate> mMaaSPinningCerts = new ArrayList<X509Certificate>();
    private List<X509Certificate> mProxyPinningCerts = new ArrayList<X509Certificate>();
    private String mAndroidId;
    private String mRegV2ServerURL;

    @Override
    public byte[] writeToString() {
        // This stays null if serialization fails, because the exception is only logged, so callers
        // get null rather than an exception.
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeBoolean(mIsSecureBrowserPropertyEnabled);
            oos.writeObject(mLicenseKey);
            oos.writeObject(mCorporateId);
            oos.writeObject(mSecurityKey);
            oos.writeObject(mMaaSRootId);
            oos.writeObject(mOnPremURL);
            oos.writeObject(mRegServerURL);
            oos.writeObject(mAuthServerURL);
            oos.writeObject(mServicesURL);
            oos.writeObject(mUploadServerURL);
            oos.writeObject(mAuthType);
            oos.writeObject(mImei);
            // The whole list is written as one object, so the reader gets a list of the same class
            // back, and that class must be in the reader's set.
            oos.writeObject(mDownloadServerURL);
            oos.writeBoolean(mMaaSPinningEnabled);
            oos.writeObject(mMaaSPinningCerts);
            oos.writeObject(mProxyPinningCerts);
            oos.writeObject(mAndroidId);
            oos.writeObject(mRegV2ServerURL);

            // ObjectOutputStream buffers block data such as the booleans, so without this flush
            // the end of the byte array could be missing.
            oos.flush();
            rv = baos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return rv;
    }

    @Override
    public void readFromString(byte[] data, int version) throws Exception {
        // The version is the sender's. Data at a given version holds only the groups up to it, so
        // claiming a higher version than the data has makes a read run past the end and throw.
        ObjectInputStream ois = newObjectInputStream(data);
        // Each group of fields is only present from the given IPC version on
        if (version >= 500) {
            mIsSecureBrowserPropertyEnabled = ois.readBoolean();
            mLicenseKey = (String) ois.readObject();
            mCorporateId = (String) ois.readObject();
            mSecurityKey = (String) ois.readObject();
            mMaaSRootId = (String) ois.readObject();
            mOnPremURL = (String) ois.readObject();
            mRegServerURL = (String) ois.readObject();
            mAuthServerURL = (String) ois.readObject();
            mServicesURL = (String) ois.readObject();
            mUploadServerURL = (String) ois.readObject();
        }
        if (version >= 510) {
            mAuthType = (String) ois.readObject();
        }
        if (version >= 530) {
            mImei = (String) ois.readObject();
        }
        // The lists are reset before the version check, so a version below 532 leaves them empty
        // instead of keeping earlier values, while mMaaSPinningEnabled and the strings keep
        // whatever they held. For example, at version 530 the method reads a boolean and nine
        // strings, then mAuthType and mImei, and stops with all three lists empty.
        mDownloadServerURL = new ArrayList<String>();
        mMaaSPinningCerts = new ArrayList<X509Certificate>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();
        if (version >= 532) {
            // These casts are unchecked, so element types are not verified here; an element of the
            // wrong type only surfaces as a ClassCastException when it is used.
            mDownloadServerURL = (List<String>) ois.readObject();
            mMaaSPinningEnabled = ois.readBoolean();
            mMaaSPinningCerts = (List<X509Certificate>) ois.readObject();
            mProxyPinningCerts = (List<X509Certificate>) ois.readObject();
        }
        if (version >= 555) {
            mAndroidId = (String) ois.readObject();
        }
        if (version >= 565) {
            mRegV2ServerURL = (String) ois.readObject();
        }
    }

}

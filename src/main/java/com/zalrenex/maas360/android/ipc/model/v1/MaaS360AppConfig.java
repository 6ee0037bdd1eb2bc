/*
 * Wraps an opaque App Config payload as a byte array without parsing it. writeToString hands back
 * the stored array. readFromString stores a copy of its input whatever the version. Equality and
 * hash codes depend on the array contents.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.util.Arrays;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Model for the raw App Config payload.
 */
public class MaaS360AppConfig implements IMaaS360Parcelable {

    private byte[] mConfigPayload;

    /**
     * Returns App Configurations for a package
     * 
     * @return App Config payload bytes
     */
    public byte[] getConfigPayload() {
        return mConfigPayload;
    }

    @Override
    public byte[] writeToString() {
        // Returns the stored array itself, so changes made by the caller affect this object. It is
        // null until readFromString has run.
        return mConfigPayload;
    }

    @Override
    public void readFromString(byte[] binaryString, int verMajor) throws Exception{
        // Copies the input so the caller can reuse its buffer afterwards; a null input throws
        // NullPointerException.
        mConfigPayload = new byte[binaryString.length];
        System.arraycopy(binaryString, 0, mConfigPayload, 0, binaryString.length);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof MaaS360AppConfig)) {
            return false;
        }
        MaaS360AppConfig appConfig = (MaaS360AppConfig) object;
        return Arrays.equals(mConfigPayload, appConfig.mConfigPayload);
    }

    @Override
    public int hashCode() {
        // Gives a content-based hash that agrees with Arrays.equals in equals. For example,
        // payload {1} hashes to 17 * 31 + 1 = 528.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        HashCodeBuilder builderObj = builder.append(mConfigPayload);
        return builderObj.toHashCode();
    }
}

package com.zalrenex.maas360.android.ipc.model;

/**
 * Interface for marshalling/unmarshalling the data
 * 
 */
public interface IMaaS360Parcelable {
    byte[] writeToString();

    /**
     * @param data the serialized bytes
     * @param version the version of the writer; only fields present in that version are read
     * @throws Exception if the data cannot be read
     */
    void readFromString(byte[] data, int version) throws Exception;
}

/*
 * Holds the title, atom URL, rollup id and read flag of one entry, each with a plain getter and
 * setter. All fields start as null or false until set.
 */
package com.ibm.lotus.actioncenter.models;

import android.support.annotation.Keep;

@Keep
public class ConnectionsEntry {
    String plainTitle;
    String atomUrl;
    /**
     * Read and written through getRollupId and setRollupId, whose names differ in case from this
     * field.
     */
    String rollupid;
    boolean read;

    public String getPlainTitle() {
        return plainTitle;
    }

    public String getAtomUrl() {
        return atomUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setPlainTitle(String plainTitle) {
        this.plainTitle = plainTitle;
    }

    public void setAtomUrl(String atomUrl) {
        this.atomUrl = atomUrl;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getRollupId() {
        return rollupid;
    }

    public void setRollupId(String rollupid) {
        this.rollupid = rollupid;
    }
}

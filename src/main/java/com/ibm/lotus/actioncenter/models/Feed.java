/*
 * Base type for the feed classes: each subclass is Parcelable and exposes its entries through an
 * untyped list getter and setter.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public abstract class Feed implements Parcelable {

    public abstract List<?> getEntries();

    public abstract void setEntries(List<?> list);
}

/*
 * Holds the embedded-experience part of an activity stream entry as three strings bound from
 * parsed text: gadget, plus eventType and itemUrl under context. Unlike the attachment and comment
 * models, it declares no FIELDS, read or write. createFromParcel rebuilds it by parsing a single
 * string.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ActivityStreamEE extends ModelObject {
    public static final Parcelable.Creator<ActivityStreamEE> CREATOR =
        new Parcelable.Creator<ActivityStreamEE>() {
            @Override
            public ActivityStreamEE createFromParcel(Parcel parcel) {
                ActivityStreamEE ee = new ActivityStreamEE();
                ee.parse(parcel.readString());
                return ee;
            }

            @Override
            public ActivityStreamEE[] newArray(int size) {
                return new ActivityStreamEE[size];
            }
        };
    
    private String gadget;
    private String eventType;
    private String url;
    
    @XmlBind(paths={"gadget"})
    public void setGadget(String gadget) {
        this.gadget = gadget;
    }
    
    public String getGadget() {
        return gadget;
    }
    
    @XmlBind(paths={"context/eventType"})
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    
    public String getEventType() {
        return eventType;
    }
    
    // The context's itemUrl is exposed under the shorter name url.
    @XmlBind(paths={"context/itemUrl"})
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }
}

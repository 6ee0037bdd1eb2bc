/*
 * Collects the widget instances placed on the communityOverview page of a widgets-config document
 * into a list, and can rebuild itself from a parcel string through parse.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.ibm.com/widgets-config") })
public class Widgets extends ModelObject {

    private List<WidgetInstance> widgetInstances;
    
    @Override
    protected String getTag() {
        return "widgets";
    }
    
    public ModelObject createWidgetInstances() {
        return new WidgetInstance();
    }

    // Bound to widgetInstance elements of the communityOverview page. The list is created on the
    // first call, so getWidgetInstances returns null until an instance is added or a list is set.
    @XmlBind(paths = { "layout/page[@pageId='communityOverview']/widgetInstance" })
    public void addWidgetInstances(final WidgetInstance widgetInstance) {
        if (this.widgetInstances == null) {
            this.widgetInstances = new ArrayList<WidgetInstance>();
        }
        this.widgetInstances.add(widgetInstance);
    }

    public List<WidgetInstance> getWidgetInstances() {
        return this.widgetInstances;
    }
    
    // Keeps the given list itself, so later addWidgetInstances calls append to it when it is not
    // null.
    public void setWidgetInstances(List<WidgetInstance> widgetInstances){
        this.widgetInstances = widgetInstances;
    }

    
    // Reads one string from the parcel and parses it into a fresh Widgets.
    public static final Parcelable.Creator<Widgets> CREATOR = new Parcelable.Creator<Widgets>() {
        @Override
        public Widgets createFromParcel(Parcel input) {
            Widgets object = new Widgets();
            object.parse(input.readString());
            return object;
        }

        @Override
        public Widgets[] newArray(int size) {
            return new Widgets[size];
        }
    };
}

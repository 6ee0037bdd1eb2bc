/*
 * Collects the objects found in the items array of a JSON document, creating each one reflectively
 * from the class given to the constructor.
 */
package com.ibm.lotus.connections.mobile.model;

import com.pelrara.android.common.model.ElementContainer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class JsonFeed<T extends ModelObject> extends ModelObject implements ElementContainer<T> {

    private List<T> items;

    private Class<? extends T> cls;

    public JsonFeed(Class<? extends T> type) {
        cls = type;
    }

    @Override
    @XmlBind(paths = "items")
    public void addElements(T element) {
        // Created lazily, so getElements returns null until the first item is added.
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(element);
    }

    @Override
    public List<T> getElements() {
        return items;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public T createElements() {
        try {
            // The class needs an accessible no-argument constructor; reflection failures surface
            // as a RuntimeException.
            return (T) cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }
 
    @Override
    protected String getModelId() {
        // Keyed by element class, e.g. Entry gives
        // "com.ibm.lotus.connections.mobile.model.Entry$JsonFeed".
        return cls.getName() + "$JsonFeed";
    }
}

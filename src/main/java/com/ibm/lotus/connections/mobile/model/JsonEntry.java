/*
 * Wraps a single storable object read from the entry member of a JSON document, exposes it through
 * ModelObjectHolder, and stores it as one nested block under the ENTRY_ prefix.
 */
package com.ibm.lotus.connections.mobile.model;

import com.pelrara.android.common.model.ModelObjectHolder;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class JsonEntry<T extends StorableModelObject> extends StorableModelObject implements ModelObjectHolder<T> {

    public static final String ENTRY = "ENTRY_";
    

    private T entry;
    private Class<? extends T> cls;

    public JsonEntry(Class<? extends T> type) {
        cls = type;
    }

    @XmlBind(paths = "entry")
    public void setEntry(T entry) {
        this.entry = entry;
    }

    public T getEntry() {
        return entry;
    }

    @SuppressWarnings("unchecked")
    public T createEntry() {
        try {
            return (T) cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }

    @Override
    protected String getModelId() {
        // E.g. wrapping Entry yields "com.ibm.lotus.connections.mobile.model.Entry$JsonEntry".
        return cls.getName() + "$JsonEntry";
    }
    
    @Override
    public Object[][] getFields() {
        // Without an entry, a fresh instance supplies the field layout
        T current = this.entry;
        
        // Built afresh on each call; with no entry yet, a throwaway instance from createEntry
        // supplies the child layout, so the field list exists before anything is parsed.
        return new Object[][] {
            { ENTRY, (current == null ? createEntry() : current).getFields() }
        };
    }

	@Override
	public T getModelObject() {
		return entry;
	}
}

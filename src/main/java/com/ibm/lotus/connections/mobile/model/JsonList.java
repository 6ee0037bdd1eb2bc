/*
 * Gathers parsed elements of a single model type into a list. The binder asks createElements for a
 * new instance of the class given to the constructor, fills it, and hands it to addElements, which
 * appends it to a list created on the first call.
 */
package com.ibm.lotus.connections.mobile.model;

import com.pelrara.android.common.model.ElementContainer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces={@XmlNamespace(uri="")})
public class JsonList<T extends ModelObject> extends ModelObject implements ElementContainer<T> {
	
	private List<T> items;
	private Class<? extends T> cls;
	
	public JsonList(Class<? extends T> cls) {
		this.cls = cls;
	}
	@Override
    @XmlBind(paths = { "list", "entry", "pages", "persons" })
	public void addElements(T elem) {
		if(items == null) {
			items = new ArrayList<T>();
		}
		items.add(elem);
	}

	@Override
	public List<T> getElements() {
		// Returns null, not an empty list, until addElements has run at least once.
		return items;
	}

	@Override
	public T createElements() {
		try {
			// newInstance needs an accessible no-argument constructor; any failure is rethrown
			// unchecked, wrapped in a RuntimeException.
			return (T) cls.newInstance();
		}
		catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected String getModelId() {
		// The element class name plus a fixed suffix gives each element type its own model id.
		return cls.getName() + "$JsonList"; 
	}
}

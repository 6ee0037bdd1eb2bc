/*
 * Holds one page of an Atom feed: the entries bound from each entry element, the href of the next
 * link for paging, and the opensearch total result count, plus a timestamp that only code sets.
 * The element class passed to the constructor is instantiated reflectively for each entry and also
 * keys the model id.
 */
package com.ibm.lotus.connections.mobile.model;

import com.pelrara.android.common.model.ElementContainer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "opensearch", uri = "http://a9.com/-/spec/opensearch/1.1/") })
public class Feed<T extends ModelObject> extends ModelObject implements ElementContainer<T> {

    private List<T> entries;

    private String next;
    private int total;
    private Date timestamp;
    private Class<? extends T> cls;

    public Feed(Class<? extends T> type) {
        cls = type;
    }

    public void setTimestamp(Date timestamp){
    	this.timestamp = timestamp;
    }
    
    public Date getTimestamp(){
    	return timestamp;
    }
    @Override
    protected String getTag() { return "feed"; }

    @XmlBind(paths="link[@rel='next']/@href")
    public void setNext(String next) {
        this.next = next;
    }

    public String getNext() {
        return next;
    }
    
    @XmlBind(paths="opensearch:totalResults")
    public void setTotal(String arg) {
        // Integer.parseInt throws NumberFormatException when the text is missing or not a whole
        // number; total stays 0 until set.
        total = Integer.parseInt(arg);
    }
    
    public String getTotal() {
        return Integer.toString(total);
    }
    
    public int getTotalAsInt() {
        return total;
    }

    @Override
    @XmlBind(paths = "entry")
    public void addElements(T element) {
        // The list is created on the first entry, so getElements returns null for a feed with no
        // entries.
        if (entries == null) {
            entries = new ArrayList<T>();
        }
        entries.add(element);
    }

    @Override
    public List<T> getElements() {
        return entries;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public T createElements(){
        try {
            // Needs the element class to have an accessible no-argument constructor; any failure
            // is rethrown unchecked.
            return (T) cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }
    
    public Class<?> getEntryClass() {
        return cls;
    }
    
    @Override
    protected String getModelId() {
        // Combines both class names, e.g. element class Entry gives
        // "com.ibm.lotus.connections.mobile.model.Entry$com.ibm.lotus.connections.mobile.model.Feed",
        // so feeds of different element types get distinct ids.
        return cls.getName() + "$" + getClass().getName();
    }
}

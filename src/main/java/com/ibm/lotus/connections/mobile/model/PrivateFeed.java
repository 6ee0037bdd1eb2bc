/*
 * Collects the entries of a paged Atom result, with the next page link and the opensearch total
 * count. As with the list container, the binder asks createElements for a new instance of the
 * entry class given to the constructor and passes each filled entry to addElements. The timestamp
 * is set only by callers, not by binding.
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

@XmlNamespaces(namespaces={@XmlNamespace(uri="http://www.w3.org/2005/Atom"), 
						   @XmlNamespace(uri="http://a9.com/-/spec/opensearch/1.1/", prefix="opensearch")
})
public class PrivateFeed<T extends ModelObject> extends ModelObject implements ElementContainer<T>
{	
	private String next;
	private int total;
	private List<T> entries;
	private Date timestamp;
	private Class<? extends T> cls;
	
	public void setTimestamp(Date ts) { timestamp = ts; }
	public Date getTimestamp() { return timestamp; }
	
    @Override
    protected String getTag() { return "ResultSet"; }
		
	// Takes the href of the link whose rel is next; it stays null when the response has no such
	// link.
	@XmlBind(paths={"link[@rel='next']/@href"})
	public void setNext(String next) { this.next = next; }
	public String getNext() { return next; }
	
	@XmlBind(paths={"opensearch:totalResults"})
	public void setTotal(String total) { this.total = Integer.parseInt(total); }
	public String getTotal() { return Integer.toString(total); }
	public int getTotalAsInt() { return total; }
	
	@Override
	@XmlBind(paths={"results/entry"})
	public void addElements(T entry)
	{
		// The list is created on the first entry, so getElements returns null for a feed with no
		// entries.
		if(entries == null) entries = new ArrayList<T>();
		entries.add(entry);
	}
	
	@Override
	public List<T> getElements()
	{
		return entries;
	}
	
	@Override
	public T createElements()
	{
		// Needs an accessible no-argument constructor in the entry class; any failure is rethrown
		// as a RuntimeException.
		try { return cls.newInstance(); } catch(Exception ex) { throw new RuntimeException(ex); }
	}
	
	public Class<?> getEntryClass()
	{
		return cls;
	}
	
	public PrivateFeed(Class<? extends T> cls)
	{
		this.cls = cls;
	}
	
	@Override
	protected String getModelId()
	{
		// Combining the entry class with this class name gives each feed type and entry type pair
		// its own model id.
		return cls.getName() + '$' + this.getClass().getName(); 
	}
}

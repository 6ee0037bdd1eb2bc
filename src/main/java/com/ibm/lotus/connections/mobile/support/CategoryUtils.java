/*
 * Turns a tag string into Atom markup and model objects, and picks the entry's content element.
 * The tags are split with EntryUtils.splitTags, and either written as category elements or turned
 * into Category objects. The content element depends on a capability flag of the current
 * ServerConfig.
 */
package com.ibm.lotus.connections.mobile.support;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtils {
	/**
	 * Each tag is HTML-encoded inside the attribute, so "a&b" becomes <category term="a&amp;b"/>.
	 */
	public static String categoriesToXml(String tags) {
		StringBuilder builder = new StringBuilder();
		
		for (String tag : EntryUtils.splitTags(tags)) {
			builder.append("<category term=\"");
			builder.append(TextUtils.htmlEncode(tag));
			builder.append("\"/>");
		}
		
		return builder.toString();
	}	
	
	/**
	 * Removes repeated terms and keeps the first occurrence in input order. For example, "a b a"
	 * gives two categories, "a" then "b". The list lookup is linear, so the cost grows with the
	 * square of the number of tags.
	 */
	public static List<Category> parseCategories(String tags) {
		String[] terms = EntryUtils.splitTags(tags);
		List<String> newTerms = new ArrayList<String>(terms.length);
		List<Category> catList = new ArrayList<Category>(terms.length);
		for (String term : terms) {
		    if (!newTerms.contains(term)) {
		        Category c = new Category();
		        c.setTermAsString(term);
		        catList.add(c);
		        newTerms.add(term);
		    }
		}
		return catList;		
	}
	
	public static String getContentTypeTag() {
		// Declares HTML content only when the server reports capability 16; otherwise the content
		// element says plain text.
		if (ServerConfig.getCurrentInstance().hasCapability(16)) {	
			return "<content type=\"html\">";
		}
		return "<content type=\"text/plain\">";
	}
}

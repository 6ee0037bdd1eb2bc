/*
 * Describes one list page's data: the content URIs to load, the query parts (projection,
 * selection, arguments, sort order), the row layout and model type, and hooks that the hosting
 * ListPageFragment calls for clicks, context menus and view lifecycle. Subclasses supply
 * createModel, getLayoutResId and bindItemView, and createAdapter wraps them in a cursor adapter
 * that reads each row into a new model. saveState writes the URIs and loader id to a Bundle, and
 * the (ListPageFragment, Bundle) constructor reads them back. ListPageFragment calls that
 * constructor by reflection, so each subclass needs a public constructor of that shape.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelrara.android.common.model.StorableModelObject;

public abstract class CursorListConfig {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	protected Uri[] uris;
	protected ResourceCursorAdapter listAdapter;
	protected int loaderId;
	
	public CursorListConfig(Uri... uris) {
		this.uris = uris;
		// The unsigned shift clears the sign bit, so the id is never negative; a hashCode of -2
		// becomes 2147483647. This id keys the list's loader in the host fragment.
		this.loaderId = hashCode() >>> 1;
	}
	
	/**
	 * The bundle must contain the "uris" and "id" keys written by saveState; the URIs come back as
	 * Parcelables and are cast one by one.
	 */
	public CursorListConfig(ListPageFragment fragment, Bundle savedState) {
		Parcelable[] items = savedState.getParcelableArray("uris");
		this.uris = new Uri[items.length];
		for (int i = 0; i < items.length; i++) {
			this.uris[i] = (Uri)items[i];
		}
		this.loaderId = savedState.getInt("id");
	}
	
	public void saveState(Bundle outState) {
		outState.putParcelableArray("uris", uris);
		outState.putInt("id", loaderId);
	}
	
	/**
	 * @return the loaderId
	 */
	public final int getLoaderId() {
		return this.loaderId;
	}
	
	/**
	 * Returns false as soon as any URI's last path segment is "forums", and true for a null array.
	 * ListPageFragment uses this to turn refresh off for forum lists.
	 */
	public boolean isNotForumList() {
		if (this.uris != null) {
			for (Uri uri : this.uris) {
				if ("forums".equals(uri.getLastPathSegment()))
					return false;
			}
		}
		return true;
	}
	
	public abstract StorableModelObject createModel();

	public final Uri[] getUris() {
		return this.uris;
	}

	/**
	 * Each bound row gets a new model, read through offsetMap, which maps the model's fields to
	 * cursor columns. The map is rebuilt whenever a non-null cursor is set, so bindView relies on
	 * changeCursor or swapCursor having run first.
	 */
	private class ListCursorAdapter extends ResourceCursorAdapter {
		
		ListCursorAdapter(Context context) {
			super(context, getLayoutResId(), null, false);
		}
		
		private int[] offsetMap;
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			StorableModelObject modelObject = createModel();
			modelObject.read(cursor, offsetMap);
			// Storing the model as the view's tag lets ListPageFragment's click and context-menu
			// handlers get back the row's model.
			view.setTag(modelObject);
			bindItemView(modelObject, view);
		}
		
		/* If the cursor changes the offset map needs to be re-computed.
		 * (non-Javadoc)
		 * @see android.support.v4.widget.CursorAdapter#changeCursor(android.database.Cursor)
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (cursor != null)
				offsetMap = createModel().getOffsetMap(cursor);
			super.changeCursor(cursor);
		}
		
		/* If the cursor changes the offset map has to be recomputed
		 * (non-Javadoc)
		 * @see android.support.v4.widget.CursorAdapter#swapCursor(android.database.Cursor)
		 */
		@Override
		public Cursor swapCursor(Cursor cursor) {
			if (cursor != null)
				offsetMap = createModel().getOffsetMap(cursor);
			return super.swapCursor(cursor);
		}
	}
	
	protected String[] getProjection() {
		return null;
	}
	
	protected String getSelection() {
		return null;
	}
	
	protected String[] getSelectionArgs() {
		return null;
	}
	
	protected boolean isAvailable(Context context) {
		return true;
	}
	
	/**
	 * The default order is newest first on the UPDATED column; subclasses override it for other
	 * orders.
	 */
	public String getSortOrder() {
		return "UPDATED DESC";
	}
	
	public abstract int getLayoutResId();
	
	/**
	 * The adapter is kept in listAdapter as well as returned, and each call replaces the previous
	 * adapter.
	 */
	public ResourceCursorAdapter createAdapter(Context context) {
		listAdapter = new ListCursorAdapter(context);
		return listAdapter;
	}
	
	public abstract void bindItemView(StorableModelObject model, View view);
	
	public void onItemClick(ListPageFragment fragment, StorableModelObject model, View view) {
		
	}
	
	public boolean onItemLongClick(ListPageFragment fragment, StorableModelObject model, View view) {
		return false;
	}
	
	public void onCreateItemContextMenu(ListPageFragment fragment,
			ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, StorableModelObject model, MenuInflater inflater, Uri pageUri) {
	}
	
	public boolean onItemContextSelected(ListPageFragment fragment,
			MenuItem item, StorableModelObject model, View view, Uri pageUri) {
		
		return false;
	}
	
	public void onViewCreated(ListPageFragment fragment, ViewGroup contentView) {
		
	}
	
	public void onViewDestroyed(ListPageFragment fragment, ViewGroup contentView) {
		
	}
	
	public void onListVisibilityChanged(ListPageFragment fragment, ViewGroup contentView, boolean visible) {
		
	}
}

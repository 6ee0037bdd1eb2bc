/*
 * A cursor adapter that adds A to Z section indexing for fast scrolling. It rebuilds an
 * AlphabetIndexer on the named column each time a cursor is swapped in. Subclasses still bind the
 * rows.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

public abstract class IndexedCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
	String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String indexColumn;
	/**
	 * Null until a non-null cursor is swapped in; until then the section methods return null or 0.
	 */
	AlphabetIndexer indexer;
	public IndexedCursorAdapter(Context context, int layout, Cursor c,
			boolean autoRequery, String indexColumn) {
		super(context, layout, c, autoRequery);
		this.indexColumn = indexColumn;
	}
	
	@Override
	public Object[] getSections() {
		return indexer == null ? null : indexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return indexer == null ? 0 : indexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer == null ? 0 : indexer.getSectionForPosition(position);
	}
	
	@Override
	public Cursor swapCursor(Cursor c) {
		// Built before super.swapCursor so the indexer matches the new cursor when the base class
		// notifies observers; a row whose column starts with "C" falls in section 2.
		indexer = c == null ? null : new AlphabetIndexer(c, c.getColumnIndex(indexColumn), alphabet);
		return super.swapCursor(c);
	}
}

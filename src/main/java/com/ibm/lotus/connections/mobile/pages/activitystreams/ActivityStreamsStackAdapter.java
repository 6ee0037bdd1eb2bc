/*
 * Adapts a cursor of activity stream entries to PullToRefreshRecyclerView items. Each item is a
 * single card or, in timeboxed mode, a stack of adjacent rows sharing a timebox and stack id,
 * shown in a paging view. notifyDataSetChanged rebuilds the groups from the cursor, newest first,
 * and clears a small cache of entry wrappers keyed by cursor row. getEntry maps a group and an
 * offset to a cursor row. View type 0 is a stack and every other type is a set of card flags plus
 * one. The page selected in each stack is remembered per group key and can be saved to and
 * restored from a Bundle.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityStreamsStackAdapter extends CursorAdapter implements PullToRefreshRecyclerView.ItemViewAdapter {
	private LinkedHashMap<Integer, ActivityStreamEntryWrapper> wrapperCache = new LinkedHashMap<Integer, ActivityStreamEntryWrapper>(10) {
		// Insertion-ordered map that drops its oldest entry once it holds more than 10, so at most
		// 10 wrappers, keyed by absolute cursor row, stay cached.
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, ActivityStreamEntryWrapper> eldest) {
			return size() > 10;
		}
	};
	private boolean timeboxed;
	/**
	 * Null when not timeboxed; each cursor row is then its own group and groupCount equals the row
	 * count.
	 */
	private StackGroup[] groups;
	private int groupCount;
	private Uri uri;
	/**
	 * Maps group key to the selected stack page; only nonzero pages are stored.
	 */
	private ContentValues stackPositions;
	
	private static final String STACK_POSITIONS_KEY = "stackPositions";
	
	private static class StackGroup implements Comparable {
		int position;
		int count;
		long published;
		String key;
		@Override
		public int compareTo(Object another) {
			return compareByPublished((StackGroup) another);
		}
		
		/**
		 * Returns -1 when this group is newer, so sorting puts the newest first. For example, with
		 * this at 200 and another at 100, the result is -1 and 200 sorts first.
		 */
		public int compareByPublished(StackGroup another) {
			return (another.published < published) ? -1 : (another.published == published) ? 0 : 1;
		}
	}

	public ActivityStreamsStackAdapter(Context context, boolean timeboxed, Uri uri, Bundle savedState) {
		super(context, null, 0);
		this.timeboxed = timeboxed;
		this.uri = uri;
		if (savedState != null) {
			stackPositions = savedState.getParcelable(STACK_POSITIONS_KEY);
		}
	}
	
	public ActivityStreamsStackAdapter(Context context, boolean timeboxed, Uri uri) {
		this(context, timeboxed, uri, null);
	}
	
	public void saveStackPositions(Bundle outState) {
		outState.putParcelable(STACK_POSITIONS_KEY, stackPositions);
	}
	
	private PullToRefreshRecyclerView.RecyclerPoolAdapter viewHolderFactory;
	@Override
	public void attachWrapper(PullToRefreshRecyclerView.RecyclerPoolAdapter wrapper) {
		// Must be called before createEntryViewHolder or releaseViewHolder, which use the stored
		// factory.
		viewHolderFactory = wrapper;
		
		// support up to 20 items of each layout type to be recycled
		for (int i = 0; i < getViewTypeCount(); i++) {
			wrapper.setRecycledViewLimit(i, 20);
		}
	}
	
	public ActivityStreamCardViewHolder createEntryViewHolder(ViewGroup parent, int flags) {
		return (ActivityStreamCardViewHolder) viewHolderFactory.createPooledViewHolder(parent, flags);
	}

	public void releaseViewHolder(ActivityStreamCardViewHolder holder) {
		viewHolderFactory.recycleViewHolder(holder);
	}
	
	/**
	 * notifyDataSetChanged groups only adjacent rows, so a stack forms one group only when this
	 * order places its rows together.
	 */
	public String getSortOrder() {
		return timeboxed ? "TIMEBOX" + " DESC, " + "TIMEBOX_INDEX"
				+ " ASC" : "PUBLISHED" + " DESC";
	}
	
	public Uri getContentUri() {
		return uri;
	}
	
	@Override
	public void notifyDataSetChanged() {
		Cursor cursor = getCursor();
		// Cached wrappers are keyed by row and may no longer match the new cursor contents.
		wrapperCache.clear();
		if (timeboxed) {
			// set up the sections
			groupCount = 0;
			// Sized to the row count, the most groups possible (one per row).
			groups = new StackGroup[cursor.getCount()];
			
			long currentTimeBox = 0;
			String currentStackId = null;
			StackGroup currentGroup = null;
			int position = 0;
			int timeboxIdx = cursor.getColumnIndex("TIMEBOX");
			int stackIdIdx = cursor.getColumnIndex("STACK_ID");
			int publishedIdx = cursor.getColumnIndex("PUBLISHED");
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				long timeBox = cursor.getLong(timeboxIdx);
				String stackId = cursor.getString(stackIdIdx);
				// A new group starts on a null stack id or on a change of timebox or stack id.
				// Rows (T1,A),(T1,A),(T1,B),(T2,B) give groups starting at rows 0 (count 2), 2
				// (count 1) and 3 (count 1). The first row always starts a group because
				// currentStackId is still null.
				if (stackId == null || timeBox != currentTimeBox || !stackId.equals(currentStackId)) {
					currentGroup = new StackGroup();
					currentGroup.position = position;
					currentGroup.published = cursor.getLong(publishedIdx);
					// The key joins the first row's published time and stack id, e.g. 1000 and "A"
					// give "1000A", or "1000null" for a null id.
					currentGroup.key = currentGroup.published + stackId;
					groups[groupCount] = currentGroup;
					groupCount++;
					currentTimeBox = timeBox;
					currentStackId = stackId;
				}
				currentGroup.count++;
				position++;
			}
			// Sorts only the filled part of the array.
			Arrays.sort(groups, 0, groupCount);
		} else {
			groupCount = cursor.getCount();
			groups = null;
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		// Clearing the groups makes getCount return 0 until the next rebuild.
		groupCount = 0;
		groups = null;
		super.notifyDataSetInvalidated();
	}
	
	public int getGroupSize(int groupPosition) {
		return groups == null ? 1 : groups[groupPosition].count;
	}

	public String getGroupKey(int groupPosition) {
		return groups == null ? null : groups[groupPosition].key;
	}

	public ActivityStreamEntryWrapper[] getEntriesInGroup(int groupPosition) {
		int count = getGroupSize(groupPosition);
		ActivityStreamEntryWrapper[] entries = new ActivityStreamEntryWrapper[count];
		for (int i = 0; i < count; i++) {
			entries[i] = getEntry(groupPosition, i);
		}
		return entries;
	}
	
	public ActivityStreamEntryWrapper createWrapper(Cursor cursor) {
		return new ActivityStreamEntryWrapper(cursor);
	}
	
	public ActivityStreamEntryWrapper getEntry(int groupPosition, int entryPosition) {
		// For a stack, the row is the group's start plus the offset; a group starting at row 2
		// with offset 1 reads row 3.
		int position = (groups == null ? groupPosition : groups[groupPosition].position) + entryPosition;
		ActivityStreamEntryWrapper wrapper = wrapperCache.get(position);
		if (wrapper == null) {
			// Moves the shared cursor, so callers must not rely on the cursor position after this
			// call.
			mCursor.moveToPosition(position);
			wrapper = createWrapper(mCursor);
			wrapperCache.put(position, wrapper);
		}
		return wrapper;
	}
	
	/**
	 * 320 density-independent pixels rounded to the nearest pixel; density 2.0 gives 640.
	 */
	@Override
	public int getColumnWidth(Context ctx) {
		return (int) ((320 * ctx.getResources().getDisplayMetrics().density) + 0.5f);
	}

	@Override
	public int getMaxColumns(Context ctx) {
		return 0;
	}
	
	@Override
	public int getCount() {
		return groupCount;
	}
	
	@Override
	public Object getItem(int position) {
		return getEntriesInGroup(position);
	}
	/**
	 * Uses the id of the group's first row, which keeps ids stable as hasStableIds promises.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(groups == null ? position : groups[position].position);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Views come only through createItemView and bindItemView, so the ListAdapter view methods
	 * here throw.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public View obtainItemView(int viewType, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		throw new UnsupportedOperationException();
	}
	
	public int getEntryViewType(ActivityStreamEntryWrapper entry) {
		return 1 + ActivityStreamCardViewHolder.computeCardFlags(entry);
	}

	/**
	 * A group of one entry gets its card type; a larger group gets the stack type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		return getGroupSize(position) <= 1 ? getEntryViewType(getEntry(position, 0)) : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1 + ActivityStreamCardViewHolder.getDefaultFlags();
	}
	
	@Override
	public PullToRefreshRecyclerView.ItemViewHolder createItemView(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.activitystream_stack, parent, false);
			return new PullToRefreshRecyclerView.ItemViewHolder(v);
		} else {
			// Subtracting one recovers the card flags encoded by getEntryViewType.
			ActivityStreamCardViewHolder holder = new ActivityStreamCardViewHolder(mContext, parent, timeboxed, viewType - 1);
			return holder;
		}
	}
	
	@Override
	public void bindItemView(PullToRefreshRecyclerView.ItemViewHolder holder, int position) {
		if (holder instanceof ActivityStreamCardViewHolder) {
			ActivityStreamCardViewHolder entry = (ActivityStreamCardViewHolder) holder;
			entry.bind(mContext, getEntry(position, 0), 0, 1, uri);
		} else {
			ActivityStreamsStackingPager pager = (ActivityStreamsStackingPager) holder.itemView;
			final String groupKey = getGroupKey(position);
			int groupSize = getGroupSize(position);
			int savedStackPosition = getStackPosition(groupKey);
			pager.setAdapterData(this, position, groupSize);
			// Page 0 is the default, so only a saved page within 1..groupSize-1 is applied; a
			// stale page beyond a shrunken group is ignored.
			if (savedStackPosition > 0 && savedStackPosition < groupSize) {
				pager.setCurrentItem(savedStackPosition);
			}
			
			// The listener captures this binding's group key, so page changes are recorded under
			// that group.
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setStackPosition(groupKey, position);
				}
			});
		}
	}
	
	private int getStackPosition(String groupKey) {
		Integer val = stackPositions == null ? null : (Integer) stackPositions.get(groupKey);
		return val == null ? 0 : val;
	}
	
	/**
	 * Position 0 removes the key instead of storing it, because getStackPosition already returns 0
	 * for a missing key.
	 */
	private void setStackPosition(String groupKey, int position) {
		if (position != 0) {
			if (stackPositions == null) {
				stackPositions = new ContentValues();
			}
			stackPositions.put(groupKey, position);
		} else if (stackPositions != null) {
			stackPositions.remove(groupKey);
		}
	}

	/**
	 * The pager's listener and data are cleared, so a recycled pager does not record page changes
	 * for its old group.
	 */
	@Override
	public void releaseItemView(PullToRefreshRecyclerView.ItemViewHolder holder) {
		if (!(holder instanceof ActivityStreamCardViewHolder)) {
			ActivityStreamsStackingPager pager = (ActivityStreamsStackingPager) holder.itemView;
			pager.setOnPageChangeListener(null);
			pager.setAdapterData(null, -1, -1);
		}
	}

	@Override
	public int getSpanSizeFor(int position, int nColumns) {
		return 1;
	}

	/**
	 * With 3 columns, item 7 lands in column 1.
	 */
	@Override
	public int getSpanIndexFor(int position, int nColumns) {
		// distribute items across the columns in turn
		return position % nColumns;
	}
	
}

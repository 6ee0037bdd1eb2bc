package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryDeleter;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;

public abstract class ActivityEntryListFragment extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected boolean shouldShowOptionsMenu() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering the list is what makes a long press reach onCreateContextMenu below.
		registerContextMenu(listView);
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);
		// getActivity() is null while the fragment is detached, so no add item is built then.
		if (getActivity()!=null){
       Activity activity = onPost(getActivity());
       // The activity may fail to load, so it is checked for null before its permissions are
       // searched for the create_entries token.
       if (activity != null && EntryUtils.containsToken(activity.getPermissions(), "create_entries"))
          menu.add(0, R.string.add_entry, 0, "").setIcon(R.drawable.ic_add_light);
    }
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
	   // Any item routed here opens the new-entry chooser, whichever item it was, and true marks
	   // the click as handled.
	   buildFavoriteItem();
	   return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter hands back its cursor moved to the pressed row, or null, in which case no
		// menu is built.
		Cursor cursor = (Cursor) listView.getItemAtPosition(info.position);
		if (cursor==null)
			return;
		final ActivityEntry entry = new ActivityEntry();
		// The row is read into a standalone model, and the click listeners below capture that
		// model rather than the shared cursor.
		entry.read(cursor);
		boolean canEdit = ActivityViews.canEditEntry(entry);
		boolean canDelete = ActivityViews.canDeleteEntry(entry);
		// Nothing is added to the menu unless the entry can be edited or deleted.
		if (!canEdit && !canDelete)
			return;
		
		final Class<?> formClass;
		final int confirmMessageId;
		if ("section".equals(entry.getType())) {
			menu.setHeaderTitle(R.string.section);
			formClass = EditSectionForm.class;
			confirmMessageId = R.string.section_delete_confirm;
		}
		else if ("todo".equals(entry.getType())) {
			menu.setHeaderTitle(R.string.todos);
			formClass = EditTodoForm.class;
			confirmMessageId = R.string.todo_delete_confirm;
		}
		else {
			menu.setHeaderTitle(R.string.entries);
			formClass = EditEntryForm.class;
			confirmMessageId = R.string.entry_delete_confirm;
		}

		if (canEdit) {
			MenuItem menuItem = menu.add(R.string.edit);
			// The edit intent is built once here, with the entry as its model extra; the click
			// only starts it.
			final Intent intent = new Intent(getActivity(), formClass);
			intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					startActivity(intent);
					return true;
				}
			});
		}

		if (canDelete) {
			menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The entry URI is built from the entry's activity id and its own id, and is
					// passed with the entry to the confirm dialog, which runs
					// ActivityEntryDeleter.
					String entryUri = ActivitiesProvider.buildEntryUri(entry.getActivity(), entry.getId()).toString();
					ConfirmDialogBuilder<ActivityEntry> builder = new ConfirmDialogBuilder<ActivityEntry>();
					builder.show(ActivityEntryListFragment.this, -1, confirmMessageId, true, false, ActivityEntryDeleter.class, entryUri, entry);
					// Returning false lets the click go on to the fragment's usual context-item
					// handling after the dialog is shown.
					return false;
				}
			});
		}
	}

	/**
	 * Loads the Activity for this page's entry id afresh on each call; both the menu builder and
	 * buildFavoriteItem call it.
	 */
	protected Activity onPost(Context context) {
		return ActivityViews.loadActivity(getActivity(), getEntryId());
	}

	protected void buildFavoriteItem() {
		Activity activity = onPost(getActivity()); 
		// The chooser gets the loaded activity, its id and the types from getNewEntryTypes, and is
		// shown under the tag newEntryMenu.
		NewEntryChooserDialog.newInstance(activity, activity.getId(), getNewEntryTypes()).show(getFragmentManager(), "newEntryMenu");   
	}
	
	protected ArrayList<String> getNewEntryTypes() {
		ArrayList<String> types = new ArrayList<String>(3);
		types.add("entry");
		types.add("todo");
		types.add("section");
		return types;
	}

	@Override
	protected String getSortOrder() {
		// Rows follow the stored POSITION column in ascending order, which keeps sections and
		// their entries in document order.
		return "POSITION ASC";
	}

	@Override
	protected void createAdapter() {
		// The adapter starts with no cursor and with auto-requery off, so no rows appear until a
		// cursor is supplied.
		adapter = new EntryCursorAdapter(getActivity());
	}

	@Override
	protected StorableModelObject createModel() {
		return new ActivityEntry();
	}

	@Override
	public void bindItem(StorableModelObject model, View view) {
		ActivityViews.bindEntry(model, view);
	}

	@Override
	public void onItemClick(ExtendedListView parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		if (cursor!=null){
			// TRANSACTIONSTATE is a bit set, and any set bit marks a pending local change.
			long transactionState = cursor.getLong(cursor.getColumnIndex("TRANSACTIONSTATE"));
			// Items with a pending transaction are not opened
			if (TransactionStateBits.hasAnyStateSet(transactionState))
				return;

			// The row's activity id, entry id and type decide which page ActivityViews opens.
			ActivityViews.openActivityItem(
					this,
					cursor.getString(cursor.getColumnIndex("ACTIVITY")),
					cursor.getString(cursor.getColumnIndex("ID")),
					cursor.getString(cursor.getColumnIndex("TYPE")));
		}
	}

	class EntryCursorAdapter extends CursorAdapter {
		public EntryCursorAdapter(Context context) {
			super(context, null, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// readModel turns the current row into a model, which then goes to the fragment's
			// bindItem and so to ActivityViews.bindEntry.
			bindItem(readModel(cursor), view);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			View view = null;
			String type = cursor.getString(cursor.getColumnIndex("TYPE"));
			if ("todo".equals(type))
				view = layoutInflater.inflate(R.layout.list_item_extended_content, parent, false);
			else if ("section".equals(type))
				view = layoutInflater.inflate(R.layout.list_item_section, parent, false);
			else
				view = layoutInflater.inflate(R.layout.list_item_simple, parent, false);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// getItem returns the adapter's cursor moved to the given position.
			Cursor cursor = (Cursor) getItem(position);
			String type = cursor.getString(cursor.getColumnIndex("TYPE"));
			return "todo".equals(type) ? 1 : ("section".equals(type) ? 2 : 0);
		}

		@Override
		public int getViewTypeCount() {
			// This must cover every value getItemViewType can return (0, 1 and 2), since ListView
			// requires each view type to be below this count.
			return 3;
		}
	}
}

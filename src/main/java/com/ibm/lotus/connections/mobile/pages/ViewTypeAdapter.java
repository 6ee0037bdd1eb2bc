package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.views.SelectableListAdapter;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * ViewTypeAdapter supports two view types: a primary layout and an
 * alternate layout that is used while the list is refreshing.
 *
 * @param <T> the model type presented by this adapter
 */
public abstract class ViewTypeAdapter<T extends StorableModelObject> extends ModelCursorAdapter<T> implements SelectableListAdapter {

	private final Context context;
	/**
	 * 0 is the primary layout and 1 the alternate; all rows share one type at a time.
	 */
	private int viewType = 0;

	public ViewTypeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		viewType = refreshing ? 1 : 0;
		// All rows are rebound. A view type count of 2 keeps recycled views of the old layout
		// apart from the new one.
		notifyDataSetChanged();
	}

	@Override
	public int getColumnWidth(Context context) {
		return 0;
	}

	@Override
	public int getMaxColumns(Context context) {
		// One column in primary mode, 0 while refreshing.
		return viewType == 0 ? 1 : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The position is ignored; the type follows the refreshing state only.
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return viewType == 0 ? newPrimaryView(context, parent) : newAltView(context, parent);
	}

	@Override
	public void bindModel(View view, Context context, T model) {
		if (viewType == 0)
			bindListView(view, context, model);
		else
			bindGridView(view, context, model);
	}

	/** Binds a row of the primary (list) layout; by default through bindPrimaryView. */
	public void bindListView(View view, Context context, StorableModelObject model) {
		bindPrimaryView(view, context, (T) model);
	}

	/** Binds a row of the alternate (grid) layout; by default through bindAltView. */
	public void bindGridView(View view, Context context, StorableModelObject model) {
		bindAltView(view, context, (T) model);
	}

	public View newPrimaryView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
	}

	public View newAltView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(getAltLayoutResId(), parent, false);
	}

    /**
     * Creates a fresh item view for the current view type.
     */
    @Override
    public View obtainItemView(int position, ViewGroup vg) {
        // Inflates with the constructor's context, not the parent's.
        return viewType == 0 ? newPrimaryView(context, vg) : newAltView(context, vg);
    }

	/**
	 * Returns the layout resource ID for a row of the primary view type.
	 *
	 * @return the layout resource ID
	 */
	public abstract int getLayoutResId();

	/**
	 * Returns the layout resource ID for a row while the list is refreshing.
	 *
	 * @return the layout resource ID
	 */
	public abstract int getAltLayoutResId();

	public abstract void bindPrimaryView(View view, final Context context, T model);
	public abstract void bindAltView(View view, Context context, T model);

    @Override
    public int getSpanSizeFor(int position, int spanCount)
    {
        return 1;
    }

    @Override
    public int getSpanIndexFor(int position, int spanCount)
    {
        // Rows fill columns in order; for example, position 5 with 3 spans lands at index 2.
        // spanCount must be positive.
        return position % spanCount;
    }
}

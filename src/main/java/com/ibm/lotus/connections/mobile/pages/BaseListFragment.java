/*
 * Shows a page's content-provider rows in an ExtendedListView, builds each row's model from the
 * cursor, and opens an entry's page when its row is clicked. createContentView inflates the
 * layout, runs the subclass hooks, attaches the adapter and, in grid mode, restores the saved
 * display mode. The loader callbacks swap the loaded cursor into the adapter, and hideLoading
 * turns the "more" footer on from the page's stored MetaData. The sort order, the paged services
 * and the display mode are shared fragment state; changing the sort order restarts the default
 * loader and starts a refresh.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.menus.ItemPopupMenu;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.services.PagedService;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;
import com.ibm.lotus.connections.mobile.views.SelectableListAdapter;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Base for list pages; subclasses supply bindItem and may override the protected hooks that turn
 * on the header, swipe, selection and per-row action menus.
 */
public abstract class BaseListFragment extends BaseLoaderFragment
		implements ExtendedListView.ItemClickListener, ExtendedListView.ItemLongClickListener,
				   ExtendedListView.RefreshIdProvider {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " +
        "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication " +
        "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Found in the content view under android.R.id.list, so it is null until createContentView has
	 * run.
	 */
	protected ExtendedListView listView;
	/**
	 * Created by initData through createAdapter, and attached only after that hook returns.
	 */
	protected ListAdapter adapter;
	private int displayMode;

	protected static final PagedService[] EMPTY_SERVICES = new PagedService[0];

	/**
	 * Cached filters from the page's route handler; null until getServices first runs, and then
	 * never null again.
	 */
	protected PagedService[] services;

	/**
	 * When set, it is told to redraw its buttons after the display mode or sort order changes.
	 */
	protected DisplayOptionsControl refreshListener;

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor o) {
		onCursorLoaded(loader, o);
	}

	protected boolean isRefreshEnabled() {
		return true;
	}

	protected boolean supportsSortOrder() {
		return false;
	}

	/**
	 * Pages that return true get the list's pull-to-refresh header row.
	 */
	protected boolean isHeaderEnabled() {
		return false;
	}

	protected boolean isSwipeEnabled() {
		return false;
	}

	/**
	 * Called by SwipeCallback with the model of the swiped row; the default does nothing.
	 */
	protected void onItemSwiped(StorableModelObject model) {

	}

	/**
	 * Only a PullToRefreshRecyclerView can take an ItemTouchHelper; any other list view gets no
	 * swipe support.
	 */
	protected void attachSwipeHelper() {
		if (listView instanceof PullToRefreshRecyclerView) {
			SwipeCallback callback = new SwipeCallback();
			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView((PullToRefreshRecyclerView) listView);
		}
	}

	@Override
	protected ViewGroup createContentView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedState) {
		contentView = (ViewGroup) inflater.inflate(getLayoutResource(), null);

		// The layout must hold a view with id android.R.id.list that is an ExtendedListView, or
		// the cast fails.
		listView = (ExtendedListView) contentView.findViewById(android.R.id.list);
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setHeaderDividersEnabled(false);
		listView.setHeaderProgressEnabled(false);
		listView.setHeaderEnabled(isHeaderEnabled());

		// setupView runs before the adapter exists, initData creates it, and setupHeader runs
		// before setAdapter, so a header added there is in place before the adapter is attached.
		setupView(inflater, root, savedState);
		initData(savedState);
		setupHeader(inflater, root, savedState);

		listView.setAdapter(adapter);
		listView.requestFocus();

		if (isSwipeEnabled()) {
			attachSwipeHelper();
		}

		if (shouldRefreshOnResume()) {
			listView.setEmptyViewMessage(R.string.loading);
		}

		// isGridMode checks the adapter type, so this must come after initData.
		if (isGridMode()) {
			int defaultDisplay = getDefaultDisplayMode();

			final ServerConfig config = ServerConfig.getCurrentInstance();

			if (config != null) {
				final String key = getDisplayKey();

				if (key != null) {
					// A stored preference under the page's display key overrides the default; the
					// default stays when there is no config or no key.
					defaultDisplay = config.getIntPrefByResource(key, R.string.key_display_mode, defaultDisplay);
				}
			}

			setDisplayMode(defaultDisplay);
		}

		return contentView;
	}

	protected int getItemLayout() {
		return R.layout.list_item_simple;
	}

	protected int getLayoutResource() {
		return R.layout.list_fragment;
	}

	/**
	 * Pages whose rows can be selected return true.
	 */
	protected boolean isSelectionEnabled() {
		return false;
	}

	protected boolean hasItemActions() {
		return false;
	}

	/**
	 * Only layouts with an actionsButton view get the popup; without one the row is left
	 * unchanged.
	 */
	protected void bindActions(final StorableModelObject model, final View item) {
		ImageView query = (ImageView) item.findViewById(R.id.actionsButton);

		if (query != null) {
			query.setVisibility(canShowActions(model) ? View.VISIBLE : View.GONE);
			query.setEnabled(canShowActions(model));

			if (canShowActions(model)) {
				query.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							ItemPopupMenu popup = new ItemPopupMenu(
								v.getContext(), v);
							final Menu menu = popup.getMenu();
							onPrepareActionsMenu(menu, model);

							// onPrepareActionsMenu may leave the menu empty, and in that case no
							// popup appears.
							if (menu.hasVisibleItems()) {
								popup.show();
							}
						}

					}
				);
			}
		}
	}

	protected boolean canShowActions(final StorableModelObject model) {
		return false;
	}

	protected void onPrepareActionsMenu(final Menu menu, final StorableModelObject model) {}

	@Override
	protected void showLoading() {
		super.showLoading();
		listView.setEmptyViewScreenProgress(true);
		listView.setEmptyViewMessage(R.string.loading);
	}

	@Override
	public void requestRefreshWithSort(
		final Uri baseUri, final int mode, final boolean force,
		final int sortOrder) {
		super.requestRefreshWithSort(baseUri, mode, force, sortOrder);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();

		// The footer shows only when the stored MetaData for this page says more results exist;
		// with no page URI the footer is left as it was.
		if(null!=getPageUri()) {
			MetaData md = MetaDataStore.getMetaData(getPageUri().toString(), false );
			listView.setFooterEnabled( md != null && md.getHasMoreAsBoolean() );
		}
		listView.setEmptyViewScreenProgress(false);
		listView.setEmptyViewMessage(getEmptyMessage());

		// Passes the current time as the selected id.
		listView.setSelectedId(System.currentTimeMillis());
	}

	@Override
	protected void showNoContent() {
		new ConfirmDialogBuilder<BaseListFragment>()
			.show(this, -1, R.string.err_no_content_found, false, false, false);
	}

	@Override
	protected void showNoPermission() {
		new ConfirmDialogBuilder<BaseListFragment>()
			.show(this, -1, R.string.err_no_permission, false, false, false);
	}

	@Override
	protected void showFavoriteRemoved() {
		new ConfirmDialogBuilder<BaseListFragment>()
			.show(this, -1, R.string.favorite_removed_from_server, false, false, false);
	}

	@Override
	protected void showFavoriteUnauthorized() {
		new ConfirmDialogBuilder<BaseListFragment>()
			.show(this, -1, R.string.favorite_removed_unauthorized, true, false, false);
	}

	protected String getEmptyMessage() {
		return getResources().getString(R.string.empty_list);
	}

	protected void setupView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedState) {}

	protected void setupHeader(final LayoutInflater inflater, final ViewGroup root, final Bundle savedState) {}

	protected void initData(final Bundle savedState) {
		createAdapter();
	}

	protected void createAdapter() {
		adapter = new ResourceModelAdapter(getActivity(), getItemLayout(), null, false);
	}

	/**
	 * Replaces the adapter's cursor with the newly loaded one, which may be null; the log reports
	 * 0 records for a null cursor.
	 */
	public void onCursorLoaded(final Loader<Cursor> arg0, final Cursor arg1) {
		Log.i(LOG_TAG, "Loaded data with: " + ((arg1 == null) ? 0 : arg1.getCount()) + " records " + "for loader: " +
			  arg0.getId());
		hideStatusView();

		if (adapter instanceof CursorAdapter) {
			CursorAdapter cursorAdapter = (CursorAdapter) adapter;
			cursorAdapter.swapCursor(arg1);
		}

		sendMetrics();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		Log.i(LOG_TAG, "Loader reset");

		// Drops the adapter's reference to the cursor so it is not used after the loader resets.
		if (adapter instanceof CursorAdapter) {
			((CursorAdapter) adapter).swapCursor(null);
		}
	}

	public abstract void bindItem(final StorableModelObject item, final View view);

	protected Uri getBaseUri() {
		return getPageUri();
	}

	@Override
	public void onItemClick(
		final ExtendedListView l, final View v, final int position,
		final long id) {
		// The item at the position is the adapter's cursor, moved to that row; a null item does
		// nothing.
		final Cursor c = (Cursor) l.getItemAtPosition(position);

		if (c != null) {
			final StorableModelObject entry = readModel(c);
			// The model must be an Entry; its id is added as the last path segment of the base
			// URI, so base URI B and id X give B/X.
			Uri page = Uri.withAppendedPath(getBaseUri(), ((Entry) entry).getId());
			Intent intent = IntentUtils.createUrlIntent(getActivity(), page.toString(), null);
			intent.putExtra(Intent.EXTRA_UID, ((Entry) entry).getId());

			LotusUtils.startActivitySafely(getActivity(), intent);
		}
	}

	@Override
	public boolean onItemLongClick(
		final ExtendedListView l, final View v, final int position,
		final long id) {
		return false;
	}

	/**
	 * Both edge callbacks start a refresh and return 0 instead of a real item id.
	 */
	@Override
	public long getFirstItemId(final ExtendedListView list, final Object selectedData) {
		refreshData(3, true);

		return 0;
	}

	@Override
	public long getLastItemId(final ExtendedListView list, final Object selectedData) {
		refreshData(1, true);

		return 0;
	}

	@Override
	public void setActionsEnabled(final boolean enabled) {
		// Enabling refreshes with mode 3 and force set; disabling calls refreshData with mode 0
		// and force cleared.
		refreshData((enabled ? 3 : 0), enabled);
	}

	public void registerContextMenu(final ExtendedListView list) {
		super.registerForContextMenu((View) list);
	}

	public boolean isGridMode() {
		// True only when the list view supports a grid and the adapter is a SelectableListAdapter.
		return listView.getSupportsGrid() && (adapter instanceof SelectableListAdapter);
	}

	/**
	 * Built lazily: the first call with a page URI asks the route handler for its filters; if that
	 * yields nothing, the empty array is cached and later calls return it without asking again.
	 */
	public PagedService[] getServices() {
		final Uri page = getPageUri();

		if ((services == null) && (page != null)) {
			final BaseDataService handler = UriRouter.findHandler(page);

			if (handler != null) {
				services = handler.getFilters(page);
			}
		}

		if (services == null) {
			services = EMPTY_SERVICES;
		}

		return services;
	}

	public String getDisplayKey() {
		return UriRouter.resolveUrl(getPageUri());
	}

	public int[] getToggleIcons() {
		return !isGridMode() ? null : new int[] { R.drawable.ic_toggle_grid_blue, R.drawable.ic_toggle_list_blue };
	}

	public int getDefaultDisplayMode() {
		return 0;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * Does nothing unless grid mode is on. Otherwise it saves the mode under the page's display
	 * key, stores it in displayMode and marks the adapter refreshing when the mode is 0.
	 */
	public void setDisplayMode(final int mode) {
		if (isGridMode()) {
			final String key = getDisplayKey();

			if (key != null) {
				final ServerConfig config = ServerConfig.getCurrentInstance();

				if (config != null) {
					config.setIntPrefByResource(key, R.string.key_display_mode, mode);
				}
			}

			displayMode = mode;
			((SelectableListAdapter) adapter).setRefreshing((mode == 0));

			if (refreshListener != null) {
				refreshListener.setupButtons();
			}
		}
	}

	/**
	 * -1 means no explicit choice; getRefreshSortOrder then reads the order from MetaData.
	 */
	private int sortOrder = -1;

	@Override
	protected int getRefreshSortOrder() {
		// An explicit order wins. With none, pages that have more than one service take the stored
		// MetaData order, and all other cases give 0; for example, order -1 with three services
		// and a stored order of 2 gives 2.
		int order = 0;

		if (sortOrder != -1) {
			order = sortOrder;
		} else {
			if (getServices().length > 1) {
				MetaData meta = MetaDataStore.getMetaData(getPageUri().toString(), false);

				if (meta != null) {
					order = meta.getSortOrderAsInt();
				}
			}
		}

		return order;
	}

	/**
	 * Ignores an order equal to the current one; otherwise it reloads the cursor and refreshes so
	 * the new order takes effect.
	 */
	public void setSortOrder(int order) {
		if (order != getRefreshSortOrder()) {
			this.sortOrder = order;

			restartDefaultLoader();
			refreshData(3, true);

			if (refreshListener != null) {
				refreshListener.setupButtons();
			}
		}
	}

	public String getSortLabel() {
		getServices();

		// With services, the label is the name of the service at the current sort order index;
		// with none, it comes from getSortOrder.
		return ((services != null) && (services.length > 0)) ? services[getRefreshSortOrder()].getServiceName() : getSortOrder();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The sort label is passed as the CursorLoader's sort order argument.
		return new CursorLoader(getActivity(), getPageUri(), getProjection(), getSelection(), getSelectionArgs(), getSortLabel());
	}

	public DisplayOptionsControl getRefreshListener() {
		return refreshListener;
	}

	/**
	 * Default cursor adapter: every row inflates getItemLayout and is bound through createModel
	 * and bindItem, in a single column.
	 */
	protected class ResourceModelAdapter extends ResourceCursorAdapter implements PullToRefreshRecyclerView.ColumnSpanProvider {

		/**
		 * Column offsets for the current cursor, worked out once per cursor by the model so each
		 * bind does not look columns up again.
		 */
		private int[] offsetMap;

		public ResourceModelAdapter(
			Context context, int layout, Cursor c,
			boolean autoRequery) {
			super(context, layout, c, autoRequery);
		}

		@Override
		public int getMaxColumns(Context context) {
			return 1;
		}

		@Override
		public int getColumnWidth(Context context) {
			return 0;
		}

		/**
		 * The model is stored as the view's tag before bindItem runs, so code that reads the tag
		 * sees the current row.
		 */
		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			StorableModelObject model = createModel();
			model.read(cursor, offsetMap);

			view.setTag(model);

			bindItem(model, view);

			if (hasItemActions()) {
				bindActions(model, view);
			}
		}

		/**
		 * Both cursor-change paths recompute the offset map before handing the cursor on; a null
		 * cursor keeps the old map.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (cursor != null) {
				StorableModelObject model = createModel();

				offsetMap = model.getOffsetMap(cursor);
			}

			super.changeCursor(cursor);
		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			if (cursor != null) {
				StorableModelObject model = createModel();

				offsetMap = model.getOffsetMap(cursor);
			}

			return super.swapCursor(cursor);
		}

		/** {@inheritDoc} */
		@Override
		public View obtainItemView(int position, ViewGroup parent) {
			return LayoutInflater.from(getActivity()).inflate(getItemLayout(), null, false);
		}

		/** {@inheritDoc} */
		@Override
		public int getSpanSizeFor(int position, int maxColumns) {
			return 1;
		}

		/** {@inheritDoc} */
		@Override
		public int getSpanIndexFor(int position, int maxColumns) {
			// The column for a position cycles through the columns; with the one column given here
			// it is always 0, for example 5 % 1 = 0.
			return position % maxColumns;
		}
	}

	/**
	 * Drags up and down are allowed by the flags, but onMove returns false, so rows never reorder;
	 * swiping left or right reports the row through onItemSwiped.
	 */
	private class SwipeCallback extends ItemTouchHelper.SimpleCallback {

		private SwipeCallback() {
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
		}

		@Override
		public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			int pos = getDataPosition(viewHolder);

			// Header and footer rows map to -1 and are given no swipe directions.
			return (pos == -1) ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
			int pos = getDataPosition(viewHolder);

			if (pos > -1) {
				// CursorAdapter.getItem moves the cursor to the row and returns it, and the model
				// is read from that row.
				Cursor c = (Cursor) adapter.getItem(pos);

				if (c != null) {
					StorableModelObject m = createModel();

					m.read(c);
					onItemSwiped(m);
				}
			}
		}

		private int getDataPosition(RecyclerView.ViewHolder viewHolder) {
			// Adapter positions count the header views, so they are subtracted; with one header,
			// position 1 maps to data row 0, and position 0 or any position at or past the row
			// count maps to -1.
			int pos = viewHolder.getAdapterPosition() - listView.getHeaderViewsCount();

			if ((pos < 0) || (pos >= adapter.getCount())) {
				pos = -1;
			}

			return pos;
		}
	}
}

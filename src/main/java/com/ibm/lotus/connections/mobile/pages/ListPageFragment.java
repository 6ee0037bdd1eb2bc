/*
 * A generic list page whose content comes from a CursorListConfig. The config supplies the loader
 * id, query parts, item layout, model and binding, and it receives item clicks, long clicks and
 * context menu events, found through the model kept as each row's tag. The config is saved as its
 * class name plus its own state and is rebuilt by reflection in createContentView. The adapter is
 * built on the first cursor load with this loader's id and is attached to the list only while the
 * page is marked visible. Members such as getProjection, bindItem and getItemLayout require a
 * config to be set.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class ListPageFragment extends BaseListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Null until configure, setAdapterConfig or a restore supplies one. Without it, getLoaderId
	 * gives 0, getPageUri gives null and refreshData does nothing.
	 */
	private CursorListConfig adapterConfig;
	/**
	 * Restored from saved state, or, for a new view, derived from hashCode with the sign bit
	 * cleared.
	 */
	private int containerId2;
	/**
	 * Whether the adapter may be attached to listView; a new view starts with true.
	 */
	private boolean listVisible;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}
	
	public static ListPageFragment newInstance(String title,
			CursorListConfig adapterConfig) {
		ListPageFragment f = new ListPageFragment();
		f.configure(title, adapterConfig);
		return f;
	}
	
	/**
	 * Stores the title and the config's class name and state in the arguments bundle, and also
	 * keeps the config instance itself.
	 */
	public void configure(String title, CursorListConfig adapterConfig) {
		super.saveArguments();
		Bundle bundle = getArguments();
		bundle.putString("title", title);
		saveAdapter(bundle, adapterConfig);
		setArguments(bundle);
		this.adapterConfig = adapterConfig;
	}
	
	@Override
	protected boolean isRefreshEnabled() {
		// Refresh needs both the base setting and a config whose URIs include no "forums" segment;
		// with no config it is off.
		return super.isRefreshEnabled() & (adapterConfig == null ? false : adapterConfig.isNotForumList());
	}
	
	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		// Loads from other loader ids are ignored, so only this config's loader updates the list.
		if (getLoaderId() == loader.getId()) {
			if (adapter == null) {
				createAdapter();
				// An adapter created while the list is hidden waits for onUserVisibleChanged(true)
				// to attach it.
				if (listVisible)
					listView.setAdapter(adapter);
			}

			super.onCursorLoaded(loader, cursor);
		}
	}
	
	public CursorListConfig buildFavoriteItem() {
		return adapterConfig;
	}

	/**
	 * Switching configs tells the old one its view is gone, drops the current adapter so the next
	 * load builds one from the new config, and resets metrics. The loader restarts whenever the
	 * view exists and config is non-null, even if config has not changed.
	 */
	public void setAdapterConfig(CursorListConfig config) {
		if (adapterConfig != config) {
			if (adapterConfig != null)
				adapterConfig.onViewDestroyed(this, contentView);
			adapterConfig = config;
			if (listView != null) {
				adapter = null;
				listView.setAdapter(null);
			}
			resetMetrics();
		}
		if (listView != null && config != null)
			getLoaderManager().restartLoader(getLoaderId(), null, this);
	}
	
	public void onUserVisibleChanged(boolean visible) {
		listVisible = visible;
		// The adapter is detached while the list is hidden; listView must already exist.
		listView.setAdapter(visible ? adapter : null);
		if (adapterConfig != null)
			adapterConfig.onListVisibilityChanged(this, contentView, visible);
	}

	@Override
	protected final int getItemLayout() {
		return adapterConfig.getLayoutResId();
	}

	@Override
	public final void bindItem(StorableModelObject model, View view) {
		adapterConfig.bindItemView(model, view);
	}
	
	@Override
	protected final StorableModelObject createModel() {
		return adapterConfig.createModel();
	}

	@Override
	public final String getTitle3() {
		String title = getArguments().getString("title");
		// An empty or missing "title" argument falls back to the current server config's app name.
		return TextUtils.isEmpty(title) ? getDefaultTitle() : title;
	}
	
	protected String getDefaultTitle() {
		return ServerConfig.getCurrentInstance().getAppName();
	}
	
	@Override
	public final int getLoaderId() {
		// 0 stands for no config.
		return adapterConfig == null ? 0 : adapterConfig.getLoaderId();
	}
	
	@Override
	public final int getContainerId() {
		return containerId2;
	}
	
	@Override
	public Uri getPageUri() {
		// The first URI stands for the page, so the config must hold at least one.
		return adapterConfig == null ? null : adapterConfig.getUris()[0];
	}

	@Override
	public void refreshData(int fromCode, boolean userAction) {
		if (adapterConfig != null) {
			Uri[] uris = adapterConfig.getUris();
			// Refresh from the last URI to the first
			for (int i = uris.length - 1; i >= 0; i--) {
				requestRefresh(uris[i], fromCode, userAction);
			}
		}
	}

	@Override
	protected void initDefaultLoader() {
		if (adapterConfig != null)
			super.initDefaultLoader();
	}
	
	@Override
	protected void createAdapter() {
		// The config learns of the view and the current visibility before its adapter is created.
		if (adapterConfig != null) {
			adapterConfig.onViewCreated(this, contentView);
			adapterConfig.onListVisibilityChanged(this, contentView, listVisible);
			adapter = adapterConfig.createAdapter(getActivity());
		} else adapter = null;
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// On restore, a config already set on this instance is kept; otherwise it is rebuilt from
		// the saved class name. A new view gets a fresh container id and starts visible.
		if (savedInstanceState != null) {
			if (adapterConfig == null)
				adapterConfig = restoreAdapter(this, savedInstanceState);
			containerId2 = savedInstanceState.getInt("containerId");
			listVisible = savedInstanceState.getBoolean("listVisible", true);
		} else {
			containerId2 = hashCode() >>> 1;
			listVisible = true;
		}
		ViewGroup rootView = super.createContentView(inflater, container, savedInstanceState);
		// Lets long presses on rows open the menu built in onCreateContextMenu.
		registerContextMenu(listView);
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys go in the same bundle that createContentView and restoreAdapter later read.
		saveAdapter(savedInstanceState, adapterConfig);
		savedInstanceState.putInt("containerId", containerId2);
		savedInstanceState.putBoolean("listVisible", listVisible);
	}
	
	@Override
	protected String[] getProjection() {
		// The query parts come straight from the config, which is why initDefaultLoader starts the
		// loader only when a config exists.
		return adapterConfig.getProjection();
	}

	@Override
	protected String getSelection() {
		return adapterConfig.getSelection();
	}

	@Override
	protected String[] getSelectionArgs() {
		return adapterConfig.getSelectionArgs();
	}
	
	@Override
	protected String getSortOrder() {
		return adapterConfig.getSortOrder();
	}
	
	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) {
		// Rows carry their model as the tag set by the config's adapter; clicks on other views are
		// ignored.
		Object tag = v.getTag();
		if (tag instanceof StorableModelObject)
			adapterConfig.onItemClick(this, (StorableModelObject)tag, v);
	}
	
	@Override
	public boolean onItemLongClick(ExtendedListView l, View v, int position,
			long id) {
		Object tag = v.getTag();
		return tag instanceof StorableModelObject ?
				adapterConfig.onItemLongClick(this, (StorableModelObject)tag, v) :
					false;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		// Relies on the menu having come from a list row whose tag is a model, since
		// onCreateContextMenu builds a menu only for such rows.
		View v = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
		Object tag = v.getTag();
		StorableModelObject model = (StorableModelObject)tag;
		return adapterConfig.onItemContextSelected(this, item, model, v, getPageUri());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			Object target = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView.getTag();
			if (target instanceof StorableModelObject) {
				menu.setHeaderTitle(R.string.select_action);
				View v2 = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
				adapterConfig.onCreateItemContextMenu(this, menu, v2, menuInfo, (StorableModelObject)target, getActivity().getMenuInflater(), getPageUri());
			}
		}
	}

	/**
	 * Stores the class name, or null, under "adapter" together with the config's own keys. The
	 * class must have a public (ListPageFragment, Bundle) constructor for restoreAdapter to work.
	 */
	private static void saveAdapter(Bundle bundle, CursorListConfig adapterConfig) {
		bundle.putString("adapter", adapterConfig == null ? null : adapterConfig.getClass().getName());
		if (adapterConfig != null)
			adapterConfig.saveState(bundle);
	}
	
	/**
	 * A null class name gives null. Any reflection failure, such as a missing constructor, is
	 * rethrown as a RuntimeException.
	 */
	private static CursorListConfig restoreAdapter(ListPageFragment fragment, Bundle bundle) {
		try {
			String className = bundle.getString("adapter");
			return className != null ?
					(CursorListConfig)
							Class.forName(className).
							getConstructor(new Class[] { ListPageFragment.class, Bundle.class }).
							newInstance(fragment, bundle) :
								null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isAutoLoadEnabled() {
		return true;
	}
	
	@Override
	public String getDisplayKey() {
		String iconKey = "";
		if (adapterConfig != null) {
			String iconName = adapterConfig.getUris()[0].getLastPathSegment();
			// The first URI's last path segment picks the icon key. An empty result, or no config,
			// falls back to the base key.
			iconKey = ServiceIconResolver.iconNameForKey(iconName, getActivity());
		}
		if (iconKey.equals(""))
			return super.getDisplayKey();
		else
			return iconKey;
	}

	@Override
	protected boolean supportsSortOrder() {
		return true;
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Metrics are sent only when a config exists and reports itself available for the current
		// context.
		if (adapterConfig != null)
			return adapterConfig.isAvailable(getContext());
		else
			return false;
	}

}

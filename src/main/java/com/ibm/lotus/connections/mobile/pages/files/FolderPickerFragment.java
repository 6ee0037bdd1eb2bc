/*
 * Lets the user browse and filter folders to pick a destination, on top of a search fragment whose
 * scopes each pair a local content-provider cursor source with a server feed source. Navigation
 * state is a stack of (name, id) pairs: tapping a row pushes it and reruns the query, navigating
 * up pops it, and every loader reads the stack top to narrow its local selection or switch to that
 * folder's server feed. setPickerArguments supplies the originating URI, the id of the entry the
 * picker serves (kept out of results) and its external flag, which filters folders. setToolbar
 * must be called before menu callbacks or focus changes, since they dereference the toolbar.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ScopedSearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ModelSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.ModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FolderPickerFragment extends ScopedSearchFragment implements MenuItemCompat.OnActionExpandListener {

	/**
	 * Navigation path; the top is the open folder. Each pair holds the shown name first and the
	 * row title, used as the folder id, second. Empty means the root scopes.
	 */
	private Stack<Pair<String, String>> folderStack;
	/** The server's folders of the rows picked, by id: the device may not hold them. */
	private final Map<String, Folder> pickedFolders = new HashMap<String, Folder>();
	/**
	 * URI the picker shows; it becomes null when navigating up out of the last folder, a case
	 * onSaveInstanceState handles.
	 */
	private Uri currentUri;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stack starts empty on every creation, so a recreated fragment shows the root lists
		// even though the current URI is restored.
		folderStack = new Stack<Pair<String, String>>();

		// First creation reads the originating URI from the arguments; after recreation it reads
		// the saved one, which may be a folder URI reached by navigation.
		Uri uri = savedInstanceState == null ?
				Uri.parse(getArguments().getString(Intent.EXTRA_ORIGINATING_URI)) :
				Uri.parse(savedInstanceState.getString("com.ibm.lotus.connections.mobile.entryUriExtra"));
		setCurrentUri(uri);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflation is guarded because the toolbar keeps its menu across calls; inflating again
		// would add a second search item and listener.
		if (toolbar.getMenu().findItem(R.id.menu_picker_search) == null) {
			toolbar.inflateMenu(R.menu.menu_picker_search);
			MenuItemCompat.setOnActionExpandListener(findSearchMenuItem(toolbar.getMenu()), this);
		}

		// super gets the toolbar's menu rather than the host menu, so the search view is wired to
		// the toolbar item.
		super.onCreateOptionsMenu(toolbar.getMenu(), inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(toolbar.getMenu());

		// super prepared the toolbar menu, while this hides all but search on the menu the host
		// passed in.
		showOnlySearchItem(menu);
	}

	@Override
	protected MenuItem findSearchMenuItem(Menu menu) {
		return SearchUtils.findPickerSearchMenuItem(menu);
	}

	@Override
	protected void setupFragment() {
		// Each add call appends one ScopeItem, so scopes appear in this order.
		addCreatedByMeSection();

		addSharedWithMeSection();

		addFavoritesSection();
	}

	protected void addCreatedByMeSection() {
		SearchSection foldersSection = new FolderSection(ServerConfig.getStringFromResources(getResources() , R.string.search_my_folders));

		SearchFilterListener filterListener = foldersSection.getAdapter();

		// Two sources per section, a local cursor source first and a server feed second, both
		// reporting to the section's adapter as filter listener.
		ArrayList<SearchSource> tasksLoaders = new ArrayList<SearchSource>();
		tasksLoaders.add(createMyFoldersLoader(foldersSection));
		tasksLoaders.add(new CreatedByMeFolderLoader(getActivity(), filterListener));
		foldersSection.setSources(tasksLoaders);
		scopes.add(new ScopeItem(foldersSection));
	}

	protected void addSharedWithMeSection() {
		SearchSection foldersSection = new FolderSection(ServerConfig.getStringFromResources(getResources() , R.string.search_my_folders));

		SearchFilterListener filterListener = foldersSection.getAdapter();

		ArrayList<SearchSource> tasksLoaders = new ArrayList<SearchSource>();
		tasksLoaders.add(createSearchLoader(foldersSection));
		tasksLoaders.add(new SharedWithMeFolderLoader(getActivity(), filterListener));
		foldersSection.setSources(tasksLoaders);
		scopes.add(new ScopeItem(foldersSection));
	}

	protected void addFavoritesSection() {
		SearchSection foldersSection = new FolderSection(ServerConfig.getStringFromResources(getResources() , R.string.search_my_folders));

		SearchFilterListener filterListener = foldersSection.getAdapter();

		ArrayList<SearchSource> tasksLoaders = new ArrayList<SearchSource>();
		tasksLoaders.add(createSharedWithMeLoader(foldersSection));
		tasksLoaders.add(new FavoritesFolderLoader(getActivity(), filterListener));
		foldersSection.setSources(tasksLoaders);
		scopes.add(new ScopeItem(foldersSection));
	}

	@Override
	protected boolean shouldExpandSearch() {
		// Keeps the search action collapsed when the picker opens.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the argument URI when currentUri is null, so onCreate never parses a
		// missing saved string after recreation.
		outState.putString("com.ibm.lotus.connections.mobile.entryUriExtra", getCurrentUri() != null ?
				getCurrentUri().toString() : getArguments().getString(Intent.EXTRA_ORIGINATING_URI));
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewUtils.hideKeyboard(getView());
	}

	@Override
	protected View.OnFocusChangeListener createFocusListener() {
		return new View.OnFocusChangeListener() {
			@Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	                // On losing focus the search item collapses and the query is cleared without
	                // submitting, returning the list to unfiltered results.
	                findSearchMenuItem(toolbar.getMenu()).collapseActionView();
	                searchView.setQuery("" , false);
	                // Hide the IME.
	                ViewUtils.hideKeyboard(v);
	            }
	        }
		};
	}

	@Override
	public boolean isSearchEnabled() {
		return true;
	}

	public Uri getCurrentUri() {
		return currentUri;
	}

	@Override
	public int getContainerId() {
		return R.id.files_folder_picker;
	}

	public void setCurrentUri(Uri currentUri) {
		this.currentUri = currentUri;
	}

	@Override
	public String getTitle3() {
		return getCurrentFolderName();
	}

	protected String getCurrentFolderId() {
		// The id is the pair's second element, the result title pushed in showItemToast; null at
		// the root.
		return isInFolder() ? folderStack.peek().second : null;
	}

	protected String getCurrentFolderName() {
		return isInFolder() ? folderStack.peek().first : null;
	}

	protected boolean isInFolder() {
		return folderStack != null && folderStack.size() > 0;
	}

	/**
	 * Runs the current scope's query again, e.g. after a folder was created in it.
	 */
	public void reload() {
		refreshList();
	}

	public boolean navigateUp() {
		// Pops, then opens the new top folder. Example: stack [A, B] pops B and opens
		// folderFoldersUri(A). If B was the only entry, popFolder yields null, openFolder stores
		// null and the call returns false although the stack shrank.
		return !canNavigateUp() ? false : navigateTo(popFolder());
	}

	public boolean canNavigateUp() {
		return folderStack != null &&  folderStack.size() > 0;
	}

	public boolean navigateTo(Uri uri) {
		return openFolder(uri, false);
	}

	public boolean openFolder(Uri uri, boolean clearStack) {
		boolean result = false;

		// clearStack matters only inside a folder; at the root the stack is already empty.
		if (isInFolder() && clearStack) {
			folderStack.clear();
		}

		setCurrentUri(uri);
		// Reloads only when the search view exists and the URI is non-null: clearing the query and
		// calling onQueryChanged("") reruns every source with no criteria at the new location.
		// Otherwise it returns false without reloading.
		if (searchView != null && getCurrentUri() != null) {
			searchView.setQuery("" , false);
			onQueryChanged("");
			result = true;
		}

		return result;
	}

	protected Uri popFolder() {
		folderStack.pop();
		// Null when the pop emptied the stack, meaning the root scopes.
		return isInFolder() ? getFolderUri(getCurrentFolderId()) : null;
	}

	@Override
	protected void onItemSelected(ExtendedListView adapter, View v, int position, long id) {
		super.onItemSelected(adapter, v, position, id);
		// Passes the click to the parent fragment when it listens for clicks, after the base class
		// handled it.
		if (getParentFragment() != null && getParentFragment() instanceof ExtendedListView.ItemClickListener) {
			((ExtendedListView.ItemClickListener) getParentFragment()).onItemClick(adapter, v, position, id);
		}
	}

	@Override
	protected void showItemToast(SearchResult result) {
		// Collapsing fires onMenuItemActionCollapse, which restores the toolbar's full menu before
		// the folder opens.
		MenuItemCompat.collapseActionView(SearchUtils.findPickerSearchMenuItem(toolbar.getMenu()));
		// The subtitle carries the folder name set in fillSearchResult, and the title serves as
		// the id that getCurrentFolderId returns.
		folderStack.push(new Pair<String, String>(result.getSubtitle(), result.getTitle()));
		// Rows from the local cursor carry no model extra, so Bundle.getParcelable yields null and
		// null is stored; server rows store their Folder. Picking the same id again overwrites the
		// entry.
		pickedFolders.put(result.getTitle(), (Folder) result.getBundle().getParcelable("com.ibm.lotus.connections.mobile.modelExtra"));
		navigateTo(getFolderUri(getCurrentFolderId()));
	}

	/** The folder of a row picked from the server's list, or null (a row of the device's store). */
	public Folder getPickedFolder(String id) {
		return pickedFolders.get(id);
	}

	protected Uri getFolderUri(String currentFolderId) {
		return FilesProvider.folderFoldersUri(currentFolderId);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_picker_search) {
			// When search collapses, the parent dialog refreshes and all toolbar items return;
			// returning true lets the collapse proceed.
			if (getParentFragment() != null && getParentFragment() instanceof FolderPickerDialog) {
				((FolderPickerDialog) getParentFragment()).refreshUi();
			}
			showAllMenuItems(toolbar.getMenu());
			return true;
		}
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_picker_search) {
			// While search is expanded only the search item shows; returning true lets it expand.
			showOnlySearchItem(toolbar.getMenu());
			return true;
		}
		return false;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	protected void initReceiver() {

	}

	@Override
	protected void applyTextDirection() {
	}

	/**
	 * Id of the entry the picker was opened for; both the SQL selection and the feed loaders leave
	 * this id out of results.
	 */
	protected String getEntryId() {
		return getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
	}

	protected boolean isExternal() {
		return getArguments().getBoolean("isExternal", false);
	}

	@Override
	protected int getEmptyMessageRes() {
		return  R.string.files_folder_is_empty;
	}

	protected static void setPickerArguments(FolderPickerFragment fragment, Uri currentUri, CommonFile entry) {
		Bundle arguments = new Bundle();
		arguments.putString(Intent.EXTRA_ORIGINATING_URI, currentUri.toString());
		arguments.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getIdAsString());
		// Stored as true only when the entry reports Boolean.TRUE; null counts as false.
		arguments.putBoolean("isExternal", Boolean.TRUE.equals(entry.getIsExternalAsBoolean()));

		fragment.setArguments(arguments);
	}

	public CommunityFeedSource createCurrentFolderLoader(SearchSection foldersSection) {
		// Reads from the local store the folders of the community named by the originating URI's
		// last segment.
		return new FolderCursorLoader(
				getActivity(),
				getActivity().getSupportLoaderManager(),
				FilesProvider.communityFoldersUri(getOriginatingSegment()),
				R.id.files_folder_folders_loader,
				foldersSection.getAdapter()
		);
	}

	public CommunityFeedSource createMyFoldersLoader(SearchSection foldersSection) {
		return new FolderCursorLoader(
				getActivity(),
				getActivity().getSupportLoaderManager(),
				FilesProvider.foldersUri,
				R.id.files_folder_folders_loader,
				foldersSection.getAdapter()
		);
	}

	private CommunityFeedSource createSearchLoader(SearchSection foldersSection) {
		return new FolderCursorLoader(
				getActivity(),
				getActivity().getSupportLoaderManager(),
				FilesProvider.searchUri,
				R.id.files_search_container,
				foldersSection.getAdapter()
		);
	}

	private CommunityFeedSource createSharedWithMeLoader(SearchSection foldersSection) {
		return new FolderCursorLoader(
				getActivity(),
				getActivity().getSupportLoaderManager(),
				FilesProvider.searchUri,
				R.id.files_search_container,
				foldersSection.getAdapter()
		);
	}

	protected Uri buildFolderQuery(Uri base) {
		Uri.Builder builder = base.buildUpon();

		// With criteria "pla" and a non-external entry this yields
		// ?title=pla&category=collection&wildMatch=prefix&sK=title&sO=asc&access=editor&isExternal=false;
		// with empty criteria the title parameter is left out.
		if (!TextUtils.isEmpty(criteria)) {
			builder.appendQueryParameter("title", criteria);
		}

		builder.appendQueryParameter("category", "collection");
		builder.appendQueryParameter("wildMatch", "prefix");
		builder.appendQueryParameter("sK", "title");
		builder.appendQueryParameter("sO", "asc");
		builder.appendQueryParameter("access", "editor");

		// Non-external entries see only non-external folders; external entries get no such filter.
		if (!isExternal()) {
			builder.appendQueryParameter("isExternal", Boolean.FALSE.toString());
		}

		return builder.build();
	}

	protected Uri addCommunityType(Uri base) {
		return base.buildUpon().appendQueryParameter("type", "community").build();
	}

	protected void fillSearchResult(File entry, SearchResult result1) {
		// The folder name goes into the subtitle, which becomes the stack's display name when the
		// row is picked.
		result1.setSubtitle(entry.getTitle().getText());
		result1.setDetail(entry.getAuthor().getName() + " | "
				+ FileActions.formatDate(ConnectionsApplication.getAppContext(), entry.getUpdatedAsDate()));
		result1.setRank(FileActions.getListFolderIcon(entry.getCollectionType(), entry.getVisibility()));

		// A new bundle replaces any previous one, so extras must be added after this call, as
		// BaseFolderFeedLoader.populateResult does.
		Bundle bundle = new Bundle();
		// A null external flag is stored as false, which hides the badge in FolderItemHolder.
		bundle.putBoolean("isExternal", entry.getIsExternalAsBoolean() != null ? entry.getIsExternalAsBoolean() : false);
		bundle.putString("lastModifiedTime", FileActions.formatDate(ConnectionsApplication.getAppContext(), entry.getUpdatedAsDate()));

		result1.setBundle(bundle);
	}

	protected String getOriginatingSegment() {
		return Uri.parse(getArguments().getString(Intent.EXTRA_ORIGINATING_URI)).getLastPathSegment();
	}

	// Local selection: folders other than the picked entry, optionally filtered by title
	protected String buildFolderWhereClause() {
		StringBuilder where = new StringBuilder();
		where.append("A.ID != ");
		// Entry id and category go in as escaped SQL literals; the title filter wraps criteria in
		// %, so "rep" matches any title containing it, such as "Q3 reports".
		DatabaseUtils.appendEscapedSQLString(where, getEntryId());
		where.append(" AND A.CATEGORY == ");
		DatabaseUtils.appendEscapedSQLString(where, "collection");

		if (!TextUtils.isEmpty(criteria)) {
			where.append(" AND A.TITLE_TEXT LIKE ");
			where.append(SearchUtils.escapeSql("%" + criteria + "%"));
		}

		return where.toString();
	}

	public class FolderSection extends SearchSection {

		public FolderSection(String sectionTitle) {
			super(sectionTitle);
		}

		@Override
		protected SearchItemView createAdapter() {
			return new FolderPickerFragment.FolderSection.FolderItemHolder();
		}

		private class FolderItemHolder extends SearchItemView {

			@Override
			protected void bindView(SearchResult result, ViewGroup convertView) {
				super.bindView(result, convertView);

				// The badge shows only when the bundle flag is true; a missing key counts as
				// false.
				convertView.findViewById(R.id.is_external).setVisibility(result.getBundle().getBoolean("isExternal", false) ? View.VISIBLE : View.GONE);

				TextView lastModifiedTime = (TextView)convertView.findViewById(R.id.itemTime);
				lastModifiedTime.setText(result.getBundle().getString("lastModifiedTime"));
				// Forced visible on every bind, so a reused row view never keeps an earlier
				// visibility.
				lastModifiedTime.setVisibility(View.VISIBLE);
			}

			@Override
			protected int getItemLayoutRes() {
				return R.layout.list_item_folder_picker;
			}

		}
	}

	public class FolderCursorLoader extends CommunityFeedSource {

		public FolderCursorLoader(Context context, LoaderManager manager, Uri uri, int loaderId, SearchFilterListener filterListener) {
			super(context, manager, uri, loaderId, filterListener);
		}

		@Override
		protected boolean accepts(String candidate) {
			// Every candidate is accepted; filtering happens in the SQL selection.
			return true;
		}

		@Override
		protected String buildSelection() {
			String selection = buildFolderWhereClause();

			// Inside a folder, rows whose PARENT text contains the current folder id are kept,
			// with the pattern escaped by sqlEscapeString.
			if (isInFolder()) {
				selection += " AND A.PARENT LIKE " + DatabaseUtils.sqlEscapeString("%" + getCurrentFolderId() + "%");
			}

			if (!isExternal()) {
				// For a non-external entry only rows with a null ISEXTERNAL column are kept.
				selection += " AND A.ISEXTERNAL IS NULL";
			}

			return selection;
		}

		@Override
		protected Uri getBaseUri() {
			// Inside a folder this queries that folder's children URI instead of the source's own
			// URI.
			return isInFolder() ? FilesProvider.folderFoldersUri(getCurrentFolderId()) : super.getBaseUri();
		}

		@Override
		protected void populateResult(Object item, SearchResult result1) {
			Cursor cursor = (Cursor) item;
			File entry = new File();
			// Builds a File from the row the cursor is currently positioned on.
			entry.read(cursor);

			fillSearchResult(entry, result1);
		}
	}

	public abstract class BaseFolderFeedLoader extends ModelSearchProvider {

		public BaseFolderFeedLoader(Context context, SearchFilterListener filterListener) {
			super(context, filterListener);
		}

		@Override
		protected boolean accepts(String candidate) {
			return true;
		}

		@Override
		protected void deliverTo(String sectionTitle, SearchResultPage results) {
			// Null slots and any result whose title equals this id are dropped before the page is
			// delivered.
			String excludeId = getEntryId();

			// Leave the picked entry itself out of the results
			List<SearchResult> filteredEntries = new ArrayList<SearchResult>();
			for (SearchResult result1 : results.getResults()) {
				if (result1 != null && !excludeId.equals(result1.getTitle())) {
					filteredEntries.add(result1);
				}
			}

			// The page's result array is replaced with the filtered one, so the section receives
			// only the kept rows.
			results.setResults(filteredEntries.toArray(new SearchResult[filteredEntries.size()]));
			super.deliverTo(sectionTitle, results);
		}

		@Override
		protected ModelObject createModel() {
			// Server responses are parsed as a feed of Folder entries.
			return new Feed<Folder>(Folder.class);
		}

		@Override
		protected void populateResult(Object item, SearchResult result1) {
			File entry = (File) item;
			fillSearchResult(entry, result1);
			// Added after fillSearchResult has set its fresh bundle; showItemToast reads this
			// extra into pickedFolders.
			result1.getBundle().putParcelable("com.ibm.lotus.connections.mobile.modelExtra", entry);
		}

		@Override
		protected Uri buildBaseUri(String criteria) {
			Uri base = null;

			// At the root each subclass supplies its own feed; inside a folder every scope uses
			// the top folder's collection feed with includeSubCollections=true and the same folder
			// query parameters.
			if (!isInFolder()) {
				base = buildFeedUri(criteria);
			} else {
				base = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/feed".replace("<arg1>", folderStack.peek().second), "files"));
				base = base.buildUpon().appendQueryParameter("includeSubCollections", "true").build();
				base = buildFolderQuery(base);
			}

			return base;
		}

		protected abstract Uri buildFeedUri(String criteria);
	}

	public class CommunityFoldersLoader extends BaseFolderFeedLoader {

		public CommunityFoldersLoader(Context context, SearchFilterListener filterListener) {
			super(context, filterListener);
		}

		@Override
		protected Uri buildFeedUri(String criteria) {
			// The community id is the originating URI's last path segment.
			String communityId = getOriginatingSegment();

			Uri base = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/communitycollection/<arg1>/feed".replace("<arg1>", communityId), "files"));
			base = addCommunityType(base);
			base = buildFolderQuery(base);
			return base;
		}
	}

	public class CreatedByMeFolderLoader extends BaseFolderFeedLoader {
		public CreatedByMeFolderLoader(Context context, SearchFilterListener filterListener) {
			super(context, filterListener);
		}

		@Override
		protected Uri buildFeedUri(String criteria) {
			Uri uri = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collections/feed", "files"))
					.buildUpon().appendQueryParameter("creator", AccountManager2.getActiveAccount().getUserId()).build();
			return buildFolderQuery(uri);
		}
	}

	public class SharedWithMeFolderLoader extends BaseFolderFeedLoader {
		public SharedWithMeFolderLoader(Context context, SearchFilterListener filterListener) {
			super(context, filterListener);
		}

		@Override
		protected Uri buildFeedUri(String criteria) {
			Uri uri = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collections/feed", "files"))
					.buildUpon().appendQueryParameter("sharedWithMe", "true").build();
			return buildFolderQuery(uri);
		}
	}

	public class FavoritesFolderLoader extends BaseFolderFeedLoader {
		public FavoritesFolderLoader(Context context, SearchFilterListener filterListener) {
			super(context, filterListener);
		}

		@Override
		protected Uri buildFeedUri(String criteria) {
			Uri uri = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myfavorites/collections/feed", "files"))
					.buildUpon().appendQueryParameter("includeSubCollections", "true").build();
			return buildFolderQuery(uri);
		}
	}
}

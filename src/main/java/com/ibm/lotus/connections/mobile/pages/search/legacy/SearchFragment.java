package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.search.ChicletFragment;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

/**
 * This is the reusable base for the search top-level and other related search fragments.
 * <p>
 * Results of the current scope are loaded into the list whenever the search criteria changes. The list state
 * is updated from the search notifications broadcast while a scope loads.
 */
public abstract class SearchFragment extends ChicletFragment implements ContentHost, ExtendedListView.RefreshIdProvider {
  /**
   * The default scope this fragment uses when returned from {@link #getCurrentScope()}.
   */
  protected SearchSection defaultScope;
  /**
   * The scope this fragment uses when returned from {@link #getCurrentScope()} when the search criteria is empty. This
   * can be null, in which case the default scope is always used.
   */
  protected SearchSection secondaryScope;

  protected String        criteria;
  protected int           page;

  protected BroadcastReceiver receiver;
  protected IntentFilter      filter;

  /**
   * The search view if inflated during {@link #onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)}.
   */
  protected SearchView searchView;

  /**
   * This method should do all necessary work to fully set up the fragment. The default scope must be set.
   */
  protected abstract void setupFragment();
  protected void onSearchReady() {
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("searchCriteria", criteria);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver is built before setupFragment runs. setupFragment must set defaultScope,
    // because getCurrentScope and the views depend on it. onSearchReady runs last, once both are
    // in place.
    initReceiver();
    setupFragment();
    onSearchReady();
  }

  @Override
  public boolean shouldShowOptionsMenu()
  {
    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Unregister the receiver while paused
    if (receiver != null)
    {
      // Must stay paired with the register call in onResume. Unregistering a receiver that is not
      // registered throws.
      getActivity().unregisterReceiver(receiver);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (receiver != null)
    {
      getActivity().registerReceiver(receiver, filter);
    }
  }

  /**
   * Prefill a criteria search term to this fragment.
   */
  public void setSearchCriteria(String criteria) {
    // This replaces any earlier arguments bundle as a whole, not just the criteria entry.
    Bundle args = new Bundle(1);
    args.putString("searchCriteria", criteria);
    setArguments(args);
  }
  
  protected void showSearchingState(ExtendedListView listView, Intent intent) {
    if(listView != null) {
      // With empty or null criteria this shows the plain loading text instead of naming the term.
      String message = !TextUtils.isEmpty(criteria) ? getString(R.string.searching_for, ConnectionsApplication.getUiConfig().formatForDisplay(criteria)) : getString(R.string.loading);

      listView.setEmptyViewMessage(message);
      setLoadingIndicator(listView.getEmptyView(), true);
    }
  }

  protected void showEmptyResults(ExtendedListView listView, Intent intent) {
    updateListState(listView, getCurrentScope().hasMore(criteria));
  }

  protected void showLoadedState(ExtendedListView listView, Intent intent) {
    updateListState(listView, getCurrentScope().hasMore(criteria));
  }

  private void initReceiver() {
    // Create a Broadcast Receiver for search notifications
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        if(getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            public void run() {
              // A missing state counts as 1, which means loaded. 0 means searching, 2 means empty,
              // and any other value is ignored. The list is looked up again on every broadcast.
              int state = intent.getIntExtra("state", 1);
              ExtendedListView list = findListView(getCurrentScope());
              switch (state) {
                case 0:
                  showSearchingState(list, intent);
                  break;
                case 1:
                  showLoadedState(list, intent);
                  break;
                case 2:
                  showEmptyResults(list, intent);
                  break;
                default:
              }
            }
          });
        }
      }
    };
    filter = new IntentFilter();
    filter.addDataScheme("ibm-connections-mobile");
    // Matches only intents whose data URI uses this scheme and the app authority on any port, with
    // a path starting with /searchNotifications.
    filter.addDataAuthority(AppConstants.AUTHORITY, null);
    filter.addDataPath("/searchNotifications", PatternMatcher.PATTERN_PREFIX);
  }

  protected void setEmptyMessage(ExtendedListView list, String emptyMessage) {
    list.setEmptyViewMessage(emptyMessage);
  }

  protected void setLoadingIndicator(View emptyView, boolean loading) {
    if (emptyView != null) {
      ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.itemProgressIndicator);
      if (progressBar != null) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
      }
    }
  }

  /**
   * Answer the list view in use by this fragment.
   */
  protected ExtendedListView findListView(SearchSection section) {
    // The section argument is not used. Every scope shares the single list in container.
    return (ExtendedListView) container.findViewById(android.R.id.list);
  }


  protected void updateListState(ExtendedListView list, boolean showMore) {
    list.setFooterEnabled(showMore);
    // A fresh timestamp on every call, so each finished load passes a new id to the list.
    list.setSelectedId(System.currentTimeMillis());
    setEmptyMessage(list, getString(getEmptyMessageRes()));
    setLoadingIndicator(list.getEmptyView(), false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.simple_search_fragment;
  }

  @Override
  protected int getHeaderLayoutId() {
    return R.layout.search_header_container;
  }

  @Override
  protected int getHeaderContainerId() {
    return R.id.listFragmentLayout;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, group, savedInstanceState);

    if (savedInstanceState != null) {
      // Saved state wins over the arguments, so criteria typed before a restart is kept over the
      // original prefill.
      criteria = savedInstanceState.getString("searchCriteria");
    }
    else {
      Bundle args = getArguments();
      if (args != null) {
        criteria = args.getString("searchCriteria");
        if(searchView != null) {
          // The query is submitted only when there is a term. An empty or null prefill just sets
          // the text.
          searchView.setQuery(criteria, !TextUtils.isEmpty(criteria));
        }
      }
    }
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshList();
  }

  protected void refreshList() {
    configureList(findListView(getCurrentScope()));
    // When the secondary scope is active, criteria is then set to an empty string, replacing a
    // possible null, and the secondary scope is searched a second time.
    reloadScope();

    if(isDefaultScopeActive()) {
      // If they don't have any criteria, update the list to include the secondaryScope
      onQueryChanged("");
    }
  }

  @Override
  public void onDetach() {
    // Remove the query listener so a detached fragment is not refreshed.
    if(searchView != null) {
      searchView.setOnQueryTextListener(null);
    }
    super.onDetach();
  }

  /**
   * Signal that an item was selected by the user.
   */
  protected void onItemSelected(ExtendedListView l, View v, int position, long id) {
    SearchResult result = (SearchResult) l.getItemAtPosition(position);
    if (result != null)
    {
      showItemToast(result);
    }
  }

  protected void configureList(ExtendedListView list) {
    list.setOnItemClickListener(new ExtendedListView.ItemClickListener() {
      public void onItemClick(ExtendedListView l, View v, int position, long id) {
        onItemSelected(l, v, position, id);
      }
    });
    list.setOnRefreshListener(this);
    list.setHeaderEnabled(false);
    list.setEmptyFooterEnabled(false);
    list.setHeaderDividersEnabled(false);
    // Cache the EMPTY view
    View empty = LayoutInflater.from(getActivity()).inflate(R.layout.search_list_empty, null);
    list.setEmptyView(empty);
    setEmptyMessage(list, getString(getEmptyMessageRes()));
  }

  protected int getEmptyMessageRes() {
    return R.string.empty_list;
  }

  protected void showItemToast(SearchResult result) {
    Toast.makeText(getActivity(), "Item selected: " + result.getSubtitle(), Toast.LENGTH_SHORT).show();
  }

  /**
   * Answer the current or secondaryScope.
   */
  protected SearchSection getCurrentScope()
  {
    // With empty or null criteria and a secondary scope set, this answers the secondary scope.
    // Otherwise it answers defaultScope, which is null if setupFragment never set it.
    return isDefaultScopeActive() ? secondaryScope : defaultScope;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    setupSearchView(menu);
    if (searchView != null) {
      searchView.clearFocus();
    }
  }


  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Posted so the work runs after the menu has been prepared. isResumed is checked because the
    // fragment may have paused before the runnable runs.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        MenuItem item = findSearchMenuItem(menu);
        if(item != null && isSearchEnabled() && isResumed()) {
          //  Handle the case where they want to hide the rest of the menu when search expands.
          if(!shouldSkipLoad()) {
            showOnlySearchItem(menu);
          }

          // Expands only when the item is not already expanded, so repeated menu preparation does
          // not re-expand it.
          if(shouldExpandSearch() && !MenuItemCompat.isActionViewExpanded(item)) {
            MenuItemCompat.expandActionView(item);
          }

          if(!TextUtils.isEmpty(criteria)) {
            // Restore and submit the current criteria.
            searchView.setQuery(criteria, true);
          }
        }
      }
    });
  }
  
  /**
   * Determines if search is enabled by this fragment.
   */
  public boolean isSearchEnabled() {
    return true;
  }

  /**
   * Configure the search view.
   */
  private void setupSearchView(Menu menu) {
    searchView = findSearchView(menu);
    if (searchView != null) {
      // Disable the IME's fullscreen extract UI
      searchView.setImeOptions(searchView.getImeOptions() | 0x10000000);

      searchView.setOnQueryTextListener(createQueryListener());
      searchView.setOnQueryTextFocusChangeListener(createFocusListener());

      // Configure tinting of search text view
      if(getActivity() instanceof ActionBarFragmentActivity) {
        ActionBarFragmentActivity activity = (ActionBarFragmentActivity) getActivity();
        ViewTinter.tintToolbarButtons(activity.getToolbar());
      }

      applyTextDirection();
    }
  }

  private void applyTextDirection() {
    if (ConnectionsApplication.getUiConfig().isTextDirectionEnabled()) {
      // Setting 1 means LTR, 2 means RTL and 3 means first strong. Any other value leaves the
      // view's direction untouched.
      int textDirection = AppSettings.getInstance().getTextDirection();
      int viewTextDirection = -1;
      switch(textDirection) {
        case 2 :
          viewTextDirection = View.TEXT_DIRECTION_RTL;
          break;
        case 1 :
          viewTextDirection = View.TEXT_DIRECTION_LTR;
          break;
        case 3 :
          viewTextDirection = View.TEXT_DIRECTION_FIRST_STRONG;
          break;
      }
      if(viewTextDirection != -1) {
        searchView.setTextDirection(viewTextDirection);
      }
    }
  }

  /**
   * Whether the fragment should expand the search when the {@link #findSearchMenuItem(Menu)} is restored.
   */
  protected boolean shouldExpandSearch() {
    // Default should be to expand the search view.
    return true;
  }

  /**
   * Create the search view for this fragment.
   */
  protected SearchView findSearchView(Menu menu) {
    MenuItem item = findSearchMenuItem(menu);
    return SearchUtils.setupSearchView(getActivity(), item);
  }

  /**
   * Answer the menu item containing the search for this fragment.
   */
  protected MenuItem findSearchMenuItem(Menu menu) {
    return SearchUtils.findPickerSearchMenuItem(menu);
  }

  /**
   * Answer the query listener to use to handle user search state.
   */
  protected SearchView.OnQueryTextListener createQueryListener() {
    return  new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        if(!isDetached()) {
          onQueryChanged(newText);
        }
        return true;
      }
    };
  }

  /**
   * Answer the focus listener to use to handle user state changes.
   */
  protected View.OnFocusChangeListener createFocusListener() {
    // Do nothing by default.
    return null;
  }

  /**
   * Find the search menu item and hide all the others. This allows the search to expand without
   * other actions interfering.
   */
  protected void showOnlySearchItem(Menu menu) {
    int searchId;
    MenuItem item = findSearchMenuItem(menu);
    // If there is no search item, searchId is -1, and every item with a different id is hidden.
    searchId = item != null ? item.getItemId() : -1;

    // Hide all the other menu items
    for(int i = 0; i < menu.size(); i++) {
      MenuItem current = menu.getItem(i);
      boolean show = searchId == current.getItemId();
      current.setVisible(show);
    }
  }

  /**
   * Reapply all of the items available in the menu, clearing the hidden state the
   * {@link #showOnlySearchItem(android.view.Menu)} might apply.
   */
  protected void showAllMenuItems(Menu menu) {
    for(int i = 0; i < menu.size(); i++) {
      MenuItem current = menu.getItem(i);
      current.setVisible(true);
    }
  }

  /**
   * Called when the search term changes. Reloads the search for the current scope.
   */
  public void onQueryChanged(CharSequence s) {
    criteria = s.toString();
    // A new query starts at the first page.
    bindAdapter(findListView(getCurrentScope()), getCurrentScope());
    page = 1;
    getCurrentScope().search(getScopeKey(), criteria, page);
  }

  /**
   * Reload the contents of the current scope into the list.
   */
  public void reloadScope() {
    // Ensure that the current scope is shown in the list.
    bindAdapter(findListView(getCurrentScope()), getCurrentScope());

    // Searches at the section's current page, not page zero, so switching scopes resumes where
    // that scope was.
    page = getCurrentScope().getCurrentPage();
    // Update the scoped list at its CURRENT page
    getCurrentScope().search(getScopeKey(), criteria, page);
  }

  /**
   * Answer whether the secondary scope is shown. This is the case when the user has not provided any
   * criteria and a secondary scope is set.
   */
  private boolean isDefaultScopeActive() {
    return TextUtils.isEmpty(criteria) && secondaryScope != null;
  }

  /**
   * Get the scope key passed with each search request of this fragment.
   */
  protected String getScopeKey() {
    // Every subclass sends this same key unless it overrides the method.
    return SearchFragment.class.getName();
  }

  /**
   * Bind the backing adapter of the given section into the list.
   */
  protected void bindAdapter(ExtendedListView list, SearchSection section) {
    // A null list is skipped, so reloads before the view exists only run the search.
    if(list != null) {
      list.setAdapter(section.getAdapter());
    }
  }

  /**
   * Set the {@link #defaultScope} for this fragment. There should be NO interaction with the local list when
   * this happens.
   */
  protected void setDefaultScope(SearchSection section) {
    this.defaultScope = section;
  }

  /**
   * Update the secondary scope used in {@link #getCurrentScope()}.
   */
  protected void setSecondaryScope(SearchSection section) {
    this.secondaryScope = section;
  }

  /**
   * Update the scope for the fragment. Set it as the default scope and reload the current scope.
   */
  protected final void replaceScope(SearchSection section) {
   // Set the default scope, delegating as a template method to support overrides
    setDefaultScope(section);
    // Reload the content of the current scope
    reloadScope();
  }

  @Override
  public String getTitle3() {
    return getMainTitle();
  }

  @Override
  public String getMainTitle() {
    int titleRes = getTitleRes();
    // A title resource of zero or less gives an empty title.
    return titleRes > 0 ? getString(titleRes) : "";
  }

  public int getTitleRes() {
    return R.string.search_title;
  }

  @Override
  public int getContainerId() {
    return R.id.main_fragment_container;
  }

  @Override
  public void setActionsEnabled(boolean enabled) {
  }

  @Override
  public long getFirstItemId(ExtendedListView list, Object adapterBase) {
    return 0;
  }

  @Override
  public long getLastItemId(ExtendedListView list, Object adapterBase) {
    // Update the scoped list at its NEXT page
    if(getCurrentScope() != null && !getCurrentScope().getAdapter().isEmpty()) {
      // The page is incremented before the request, so each call loads the next one; for example,
      // page 2 asks for page 3. A null scope, or an empty list (nothing to page on from), is
      // skipped and the page is not advanced.
      getCurrentScope().search(getScopeKey(), criteria, ++page);
    }
    return 0;
  }

  /**
   * Answer whether the other menu items stay visible when the search menu item is restored. If false
   * all other menu items are hidden.
   */
  protected boolean shouldSkipLoad() {
    return false;
  }
}

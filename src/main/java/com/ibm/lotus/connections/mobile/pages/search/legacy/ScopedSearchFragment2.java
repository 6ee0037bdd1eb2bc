/*
 * Base fragment for searching within one of several scopes, each a ScopeItem whose SearchSection
 * owns a list adapter and runs the searches. onCreateView inflates the subclass layout, wires the
 * search field and list, restores the scope index or applies prefilled criteria, then selectScope
 * binds the section's adapter and requests its current page. Text changes restart at page 1, and
 * reaching the end of the list requests the next page. A broadcast receiver, registered only
 * between onResume and onPause, turns search notifications into loading or empty-list states on
 * the UI thread.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

import java.util.List;

public abstract class ScopedSearchFragment2 extends ActionBarFragment implements ContentHost, ExtendedListView.RefreshIdProvider
{
  /**
   * Indexed by scope through currentScope(), so it must hold an entry at that index before
   * selectScope runs in onCreateView.
   */
  protected List<ScopeItem> scopes;
  protected int             scope; // The current scopeId
  protected String          criteria;
  /**
   * Page last requested from the current section: reset to 1 by a new query, taken from the
   * section on a scope switch, and advanced by getLastItemId.
   */
  protected int             page;
  protected ViewGroup       container;

  protected BroadcastReceiver receiver;
  protected IntentFilter      filter;

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the scope index survives recreation; criteria and page are rebuilt from the search
    // field and the section.
    outState.putInt("currentScope", scope);
  }

  protected abstract int getLayoutResId();
  
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver and its filter are built once per instance here, before any onResume can
    // register them.
    initReceiver();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Unregister the receiver while paused
    if (receiver != null)
    {
      // Pairs with the registration in onResume, so notifications are only handled while the
      // fragment is resumed.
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

  private void initReceiver()
  {
    // Create a Broadcast Receiver for search notifications
    receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, final Intent intent)
      {
        if(getActivity() != null) {
	        // A notification arriving after the fragment has lost its activity is dropped by the
	        // check above.
	        getActivity().runOnUiThread(new Runnable() {
	          public void run()
	          {
	            // A missing state extra defaults to 1, so it is treated like a finished search; 0
	            // shows the searching message with the spinner, 1 and 2 both show the empty state,
	            // and other values do nothing.
	            int state = intent.getIntExtra("state", 1);
	            switch (state)
	            {
	              case 0:
	                setEmptyMessage(getString(R.string.searching_for, ConnectionsApplication.getUiConfig().formatForDisplay( searchField.getText().toString())));
	                setLoading(true);
	                break;
	              case 1:
	              case 2:
	                showEmptyState();
	                break;
	              default:
	            }
	          }
	        });
        }
      }
    };
    filter = new IntentFilter();
    // Matches only intents whose data URI has this scheme, the app authority and a path starting
    // with /searchNotifications.
    filter.addDataScheme("ibm-connections-mobile");
    filter.addDataAuthority(AppConstants.AUTHORITY, null);
    filter.addDataPath("/searchNotifications", PatternMatcher.PATTERN_PREFIX);
  }

  protected void setEmptyMessage(String emptyMessage)
  {
    listView.setEmptyViewMessage(emptyMessage);
  }

  protected void setLoading(boolean loading)
  {
    if (emptyView != null) {
      // Both null checks make this a no-op before setupListView has cached the empty view, or if
      // that layout has no progress bar.
      ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.itemProgressIndicator);
      if (progressBar != null) {
    	  progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
      }
    }
  }

  protected void showEmptyState()
  {
    // The paging footer stays on only while the section reports more results for the current
    // criteria.
    listView.setFooterEnabled(currentScope().hasMore(criteria));
    listView.setSelectedId(System.currentTimeMillis());
    setEmptyMessage(getString(R.string.empty_list));
    setLoading(false);
  }

  protected ExtendedListView listView;
  protected View             emptyView;
  EditText                   searchField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
  {
    container = (ViewGroup) inflater.inflate(getLayoutResId(), null);
    // The text watcher is attached here, before the arguments' criteria are set below, so that
    // setText already fires onQueryChanged and a page 1 search; scopes must therefore be ready by
    // then too.
    setupSearchField();
    initViews();
    bindViews();

    // listView must exist before selectScope, which sets its adapter.
    setupListView();

    // A saved state wins over the arguments, so prefilled criteria are applied only on first
    // creation.
    if (bundle != null) {
      scope = bundle.getInt("currentScope");
    }
    else {
      Bundle args = getArguments();
      if (args != null) {
        criteria = args.getString("searchCriteria");
        searchField.setText(criteria);
      }
    }

    // Trigger the load
    selectScope(scope);

    return container;
  }

  private void setupListView()
  {
    listView = (ExtendedListView) container.findViewById(android.R.id.list);
    listView.setOnItemClickListener(new ExtendedListView.ItemClickListener() {
      public void onItemClick(ExtendedListView l, View v, int position, long id)
      {
        // Null items are ignored; any non-null item must be a SearchResult or the cast fails.
        SearchResult result = (SearchResult) l.getItemAtPosition(position);
        if (result != null)
        {
          showSelectedItem(result);
        }
      }
    });

    listView.setOnRefreshListener(this);
    listView.setHeaderEnabled(false);
    listView.setEmptyFooterEnabled(false);
    listView.setHeaderDividersEnabled(false);
    // Cache the EMPTY view
    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.search_list_empty, null);
    listView.setEmptyView(emptyView);
  }

  protected void showSelectedItem(SearchResult result)
  {
    // Default selection only shows a toast with the result's subtitle; subclasses override this.
    Toast.makeText(getActivity(), "Item selected: " + result.getSubtitle(), Toast.LENGTH_SHORT).show();
  }

  protected abstract void initViews();
  protected abstract void bindViews();

  protected SearchSection currentScope()
  {
    return scopes.get(scope).getSection();
  }

  private void setupSearchField()
  {
    // Set focus and capture text changes
    searchField = (EditText) container.findViewById(R.id.searchText);
    searchField.requestFocus();
    searchField.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        onQueryChanged(s);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {}

      public void afterTextChanged(Editable s)
      {}
    });
  }

  protected void onQueryChanged(CharSequence s)
  {
    // A new query starts at the first page.
    page = 1;
    criteria = s.toString();
    // The scope index is sent as the key, so scope 2 searches with "2".
    currentScope().search(Integer.toString(scope), criteria, page);
  }

  /**
   * Switch to the given scope and load its results at its current page.
   */
  protected void selectScope(int scopeId)
  {
    // Set first, because each currentScope() call below reads it.
    this.scope = scopeId;
    // Call to update the list -- values are cached and bound as soon as we do this
    listView.setAdapter(currentScope().getAdapter());
    listView.setFooterEnabled(true); // Enables the footer for paging
    // Taking the page from the section lets a scope resume where it left off; the query comes from
    // the field text rather than criteria.
    page = currentScope().getCurrentPage();
    // Update the scoped list at its CURRENT page
    currentScope().search(Integer.toString(scope), searchField.getText().toString(), page);
    loadScope();
  }

  /**
   * Called after a scope has been selected.
   */
  protected abstract void loadScope();

  @Override
  public String getTitle3()
  {
    return getMainTitle();
  }

  @Override
  public String getMainTitle()
  {
    int titleRes = getMainTitleResId();
    // A zero or negative resource id gives an empty title.
    return titleRes > 0 ? getString(titleRes) : "";
  }

  public int getMainTitleResId()
  {
    return R.string.search_title;
  }

  @Override
  public int getContainerId()
  {
    return R.id.main_fragment_container;
  }

  @Override
  public void setActionsEnabled(boolean enabled)
  {
  }

  @Override
  public long getFirstItemId(ExtendedListView list, Object adapterBase)
  {
    return 0;
  }

  @Override
  public long getLastItemId(ExtendedListView list, Object adapterBase)
  {
	// Update the scoped list at its NEXT page; an empty list has no page to go on from
    if (!currentScope().getAdapter().isEmpty()) {
      // Pre-increment: with page 3 this requests page 4 and leaves page at 4.
      currentScope().search(Integer.toString(scope), searchField.getText().toString(), ++page);
    }
    return 0;
  }
}

/*
 * Builds the files search screen as tabbed scopes in this order: the user's own files, files
 * shared with the user, and, when server settings allow it, a scope over all files. The first two
 * scopes each pair a local content-provider query with a server feed request, built by
 * MyFilesLoader or SharedFilesLoader. Every result gets the files icon as its rank when that icon
 * is positive, and may get a bundle carrying the library id. setupFragment fills the inherited
 * scopes list and then reverses it for right-to-left layouts. createFilesSection is static, so
 * MainSearchFragment also calls it for its own files tab.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.TabbedSearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ModelSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.TypedSearchLoader;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.sections.TitledSearchSection;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FilesSearchFragment extends TabbedSearchFragment
{
  @Override
  protected void showItemToast(SearchResult paramSearchResult)
  {
    // Results are opened through SearchUtils without checking a component type, because every
    // scope built here searches files.
    SearchUtils.openSearchResult(this, paramSearchResult);
  }

  @Override
  protected void setupFragment()
  {
    // The list is replaced on each call, so running setupFragment again rebuilds the tabs instead
    // of appending duplicates.
    this.scopes = new ArrayList();
    addMyFilesSection();
    addSharedFilesSection();
    // The all-files scope is added last, and only when createFilesSection returns a section, which
    // depends on server settings.
    SearchSection localSearchSection = createFilesSection(getActivity(), ServerConfig.getStringFromResources(getResources(), R.string.search_all_files));
    if (localSearchSection != null) {
      this.scopes.add(new ScopeItem(localSearchSection));
    }

    // Right-to-left layouts show the tabs in reverse order
    int i = BidiHelper.getLayoutDirection(Locale.getDefault());
    // The reversal runs after all adds, so in right-to-left layouts the all-files tab, when
    // present, comes first and the my-files tab comes last.
    if (i == 1)
      Collections.reverse(this.scopes);
  }

  /**
   * Returns null in a LotusLive environment that does not allow organization files; otherwise it
   * returns a titled section with one TypedSearchLoader over the "files" component. The loader
   * gets "ACLOnlyMatch" only when neither public nor organization files are allowed, and null
   * otherwise. Example: outside LotusLive, with public and organization files both off, the
   * section is built and its loader gets "ACLOnlyMatch".
   */
  public static SearchSection createFilesSection(FragmentActivity paramFragmentActivity, String paramString)
  {
    SearchSection localSearchSection = null;
    TitledSearchSection localTitledSearchSection = new TitledSearchSection(paramString);
    ArrayList localArrayList = new ArrayList();
    if ((!ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) || (ServerConfig.getCurrentInstance().isOrganizationFilesAllowed()))
    {
      localArrayList.add(new TypedSearchLoader(paramFragmentActivity, localTitledSearchSection.getAdapter(), new String[] { "files" }, (!ServerConfig.getCurrentInstance().isPublicFilesAllowed()) && (!ServerConfig.getCurrentInstance().isOrganizationFilesAllowed()) ? "ACLOnlyMatch" : null));

      localTitledSearchSection.setSources(localArrayList);
      localSearchSection = localTitledSearchSection;
    }

    return localSearchSection;
  }

  private void addMyFilesSection()
  {
    SearchSection localSearchSection = new SearchSection(ServerConfig.getStringFromContext(getActivity(), R.string.search_my_files_service));
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(createMyFilesLoader(getActivity(), localSearchSection));
    localArrayList.add(new MyFilesLoader(getActivity(), localSearchSection.getAdapter()));
    localSearchSection.setSources(localArrayList);
    this.scopes.add(new ScopeItem(localSearchSection));
  }

  private void addSharedFilesSection() {
    SearchSection localSearchSection = new SearchSection(getString(R.string.shared_with_me));
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(createSharedFilesLoader(localSearchSection));
    localArrayList.add(new SharedFilesLoader(getActivity(), localSearchSection.getAdapter()));
    localSearchSection.setSources(localArrayList);
    this.scopes.add(new ScopeItem(localSearchSection));
  }

  /**
   * Static, so it needs only the activity. The anonymous source queries FilesProvider.filesUri
   * through the activity's support loader manager, using the files search container id and the
   * section's adapter.
   */
  private static CommunityFeedSource createMyFilesLoader(FragmentActivity paramFragmentActivity, SearchSection paramSearchSection)
  {
    return new CommunityFeedSource(paramFragmentActivity, paramFragmentActivity.getSupportLoaderManager(), FilesProvider.filesUri, R.id.files_search_container, paramSearchSection.getAdapter())
    {
      // Looked up once per source instance; a value of zero or less leaves the rank as the
      // superclass set it.
      final int rank = SearchUtils.getAppIcon("files");

      @Override
      protected String getSelection()
      {
        if (TextUtils.isEmpty(this.query)) {
          return null;
        }
        // The query is matched anywhere in the title: for the query "plan", the string "%plan%"
        // goes through SearchUtils.escapeSql and is then appended to the LIKE clause. An empty or
        // null query gives a null selection.
        return "A.TITLE_TEXT LIKE " + SearchUtils.escapeSql(new StringBuilder().append("%").append(this.query).append("%").toString());
      }

      @Override
      protected void populateResult(Object paramAnonymousObject, SearchResult paramAnonymousSearchResult)
      {
        super.populateResult(paramAnonymousObject, paramAnonymousSearchResult);
        if (this.rank > 0) {
          paramAnonymousSearchResult.setRank(this.rank);
        }
        Bundle localBundle = new Bundle();
        localBundle.putString("componentType", "files");
        // LIBRARYID is read from the current cursor row; an empty id is left out, but the bundle
        // with componentType "files" is still attached.
        String str = ((Cursor)paramAnonymousObject).getString(((Cursor)paramAnonymousObject).getColumnIndex("LIBRARYID"));
        if (!TextUtils.isEmpty(str)) {
          localBundle.putString("libraryId", str);
        }

        paramAnonymousSearchResult.setBundle(localBundle);
      }
    };
  }

  private CommunityFeedSource createSharedFilesLoader(SearchSection paramSearchSection) {
    return new CommunityFeedSource(getActivity(), getActivity().getSupportLoaderManager(), FilesProvider.filesSharedWithMeUri, R.id.files_search_container, paramSearchSection.getAdapter())
    {
      final int rank = SearchUtils.getAppIcon("files");

      @Override
      protected String getSelection()
      {
        if (TextUtils.isEmpty(this.query)) {
          return null;
        }
        return "A.TITLE_TEXT LIKE " + SearchUtils.escapeSql(new StringBuilder().append("%").append(this.query).append("%").toString());
      }

      @Override
      protected void populateResult(Object paramAnonymousObject, SearchResult paramAnonymousSearchResult)
      {
        super.populateResult(paramAnonymousObject, paramAnonymousSearchResult);
        if (this.rank > 0) {
          paramAnonymousSearchResult.setRank(this.rank);
        }
        // Unlike the my-files source, this one sets no componentType, and it attaches a bundle
        // only when the library id is non-empty, so such rows keep whatever the superclass set.
        String str = ((Cursor)paramAnonymousObject).getString(((Cursor)paramAnonymousObject).getColumnIndex("LIBRARYID"));
        if (!TextUtils.isEmpty(str)) {
          Bundle localBundle = new Bundle();
          localBundle.putString("libraryId", str);
          paramAnonymousSearchResult.setBundle(localBundle);
        }
      }
    };
  }

  static class MyFilesLoader extends FilesSearchFragment.BaseFilesLoader
  {
    public MyFilesLoader(Context paramContext, SearchFilterListener paramSearchFilterListener)
    {
      super(paramContext, paramSearchFilterListener);
    }

    @Override
    protected Uri buildBaseUri(String paramString) {
      // Builds the my-files feed URL for the files service and adds the query as a wildcard search
      // parameter.
      Uri.Builder localBuilder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myuserlibrary/feed", "files"))
        .buildUpon();
      localBuilder.appendQueryParameter("search", SearchUtils.toWildcardQuery(paramString));

      return localBuilder.build();
    }
  }

  static class SharedFilesLoader extends FilesSearchFragment.BaseFilesLoader {
    public SharedFilesLoader(Context paramContext, SearchFilterListener paramSearchFilterListener) {
      super(paramContext, paramSearchFilterListener);
    }

    @Override
    protected Uri buildBaseUri(String paramString) {
      Uri.Builder localBuilder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/documents/shared/feed", "files"))
        .buildUpon();
      // Requests inbound shares sorted by label in ascending order, followed by the wildcard
      // search term from SearchUtils.
      localBuilder.appendQueryParameter("direction", "inbound");
      localBuilder.appendQueryParameter("sK", "label");
      localBuilder.appendQueryParameter("sO", "asc");
      localBuilder.appendQueryParameter("search", SearchUtils.toWildcardQuery(paramString));

      return localBuilder.build();
    }
  }

  /**
   * Shared base of the two server loaders. It parses each response into a Feed of File entries,
   * and it decorates results the same way the local my-files source does, except that it reads the
   * library id from the File model instead of a cursor.
   */
  static abstract class BaseFilesLoader extends ModelSearchProvider {
    final int componentFlag = SearchUtils.getAppIcon("files");

    public BaseFilesLoader(Context paramContext, SearchFilterListener paramSearchFilterListener)
    {
      super(paramContext, paramSearchFilterListener);
    }

    @Override
    protected ModelObject createModel()
    {
      return new Feed(File.class);
    }

    @Override
    protected void populateResult(Object paramObject, SearchResult paramSearchResult)
    {
      super.populateResult(paramObject, paramSearchResult);
      if (this.componentFlag > 0) {
        paramSearchResult.setRank(this.componentFlag);
      }
      Bundle localBundle = new Bundle();
      localBundle.putString("componentType", "files");
      String str = ((File)paramObject).getLibraryId();
      if (!TextUtils.isEmpty(str)) {
        localBundle.putString("libraryId", str);
      }
      paramSearchResult.setBundle(localBundle);
    }
  }
}

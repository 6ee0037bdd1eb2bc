/*
 * Runs profile search. The default scope is a contacts section that combines a local profiles
 * cursor search with ProfileSearchProvider. Once search is ready, a secondary scope pairs a fresh
 * cursor search with ProfileUrlSearchProvider. The launching intent steers the behaviour: a
 * "search" extra of false removes the search menu item and runs the stored criteria immediately,
 * and a title extra replaces the main title. A tapped result is either returned to the calling
 * activity or opened as a profile.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.profiles.TagUtils;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.LegacyCursorSearch;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ProfileSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ProfileUrlSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ContactsSearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class ProfilesSearchFragment extends SearchFragment
{
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // initReceiver is true unless the intent sets search to false; only then does stored,
    // non-empty criteria start a search as soon as the view exists.
    if ((!initReceiver()) && (!TextUtils.isEmpty(this.criteria)))
      setSearchCriteria(this.criteria);
  }

  @Override
  protected void showItemToast(SearchResult paramSearchResult)
  {
    Activity localActivity = getActivity();
    // When started for a result by anything other than ConnectionsLauncher, the result is returned
    // with RESULT_OK and the activity closes. Otherwise the profile opens by title.
    if ((localActivity.getCallingActivity() != null) && (!ConnectionsLauncher.class.getName().equals(localActivity.getCallingActivity().getClassName()))) {
      Intent localIntent = new Intent();
      localIntent.putExtra("com.ibm.lotus.connections.mobile.result", paramSearchResult);
      localActivity.setResult(Activity.RESULT_OK, localIntent);
      localActivity.finish();
    }
    else {
      ProfileHelper.openProfile(localActivity, paramSearchResult.getTitle());
    }
  }

  @Override
  protected void setupFragment()
  {
    SearchSection localSearchSection = new ContactsSearchSection(ServerConfig.getStringFromResources(getResources(), R.string.search_all_profiles));
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(createProfilesLoader(localSearchSection));
    localArrayList.add(new ProfileSearchProvider(getActivity(), localSearchSection.getAdapter()));
    localSearchSection.setSources(localArrayList);
    // In the default scope, the local cursor search comes first and ProfileSearchProvider second;
    // both feed the section's adapter.
    setDefaultScope(localSearchSection);
  }

  private SearchSource createProfilesLoader(SearchSection paramSearchSection)
  {
    // Each call builds a new loader tied to the network container id, so the default and secondary
    // scopes never share an instance.
    return new ProfilesLoader(getActivity(), getActivity().getSupportLoaderManager(), R.id.network_container, paramSearchSection.getAdapter());
  }

  @Override
  protected void onSearchReady()
  {
    // The secondary scope uses the generic search title and swaps ProfileSearchProvider for
    // ProfileUrlSearchProvider.
    SearchSection localSearchSection = new ContactsSearchSection(ServerConfig.getStringFromResources(getResources(), R.string.search));
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(createProfilesLoader(localSearchSection));
    localArrayList.add(new ProfileUrlSearchProvider(getActivity(), localSearchSection.getAdapter()));
    localSearchSection.setSources(localArrayList);
    setSecondaryScope(localSearchSection);
  }

  @Override
  public void onPrepareOptionsMenu(Menu paramMenu)
  {
    // With no activity, the search item is removed outright, because initReceiver needs the
    // activity's intent; otherwise it is removed only when the intent disables search.
    if (getActivity() == null)
      setupSearchView(paramMenu);
    else {
      super.onPrepareOptionsMenu(paramMenu);
      if (!initReceiver())
        setupSearchView(paramMenu);
    }
  }

  private boolean initReceiver()
  {
    Bundle localBundle = getActivity().getIntent().getExtras();
    // A missing bundle or a missing key counts as true, and only an explicit false disables
    // search. Example: extras with search=false give false, and no extras give true.
    return localBundle != null && localBundle.containsKey("search") ? localBundle.getBoolean("search") : true;
  }

  private void setupSearchView(Menu paramMenu)
  {
    MenuItem localMenuItem = SearchUtils.findSearchMenuItem(paramMenu);
    if (localMenuItem != null)
      paramMenu.removeItem(localMenuItem.getItemId());
  }

  @Override
  public String getMainTitle()
  {
    // Uses the intent's title extra when it is non-empty, and the inherited title otherwise.
    String str = applyTextDirection();
    if (TextUtils.isEmpty(str)) {
      return super.getMainTitle();
    }
    return str;
  }

  private String applyTextDirection() {
    Bundle localBundle = getActivity().getIntent().getExtras();
    return localBundle != null ? localBundle.getString("android.intent.extra.TITLE") : null;
  }

  /**
   * Passes null as the content URI to the superclass, because setQueryUri picks the URI before
   * each query.
   */
  public static class ProfilesLoader extends LegacyCursorSearch
  {
    protected ProfilesLoader(Context paramContext, LoaderManager paramLoaderManager, int paramInt, SearchFilterListener paramSearchFilterListener)
    {
      super(paramContext, paramLoaderManager, null, paramInt, paramSearchFilterListener);
    }

    @Override
    protected void populateResult(Object paramObject, SearchResult paramSearchResult)
    {
      Cursor localCursor = (Cursor)paramObject;
      // The job title column is read through the decrypting converter, and the person placeholder
      // drawable is stored as the rank.
      paramSearchResult.setDetail(EncryptedStringConverter.INSTANCE.readDecrypted(localCursor, localCursor
        .getColumnIndex("JOBTITLE"), null));

      paramSearchResult.setRank(R.drawable.no_photo_person_64);
      // The photo URL derived from the result title is carried in the type field.
      paramSearchResult.setType(ProfileHelper.getPhotoUrl(paramSearchResult.getTitle()));
    }

    @Override
    protected String getSortOrder()
    {
      // A null sort order leaves the row order to the provider.
      return null;
    }

    // Hash-tag queries search profile tags; an empty query lists the user's own network
    @Override
    public void setQueryUri(String paramString1, String paramString2, int paramInt) {
      if (TagUtils.isHashTag(paramString2)) {
        // A tag that strips to empty returns early, without the superclass call, so no new query
        // is set and the previous content URI remains.
        String str = TagUtils.stripHashPrefix(paramString2);
        if (TextUtils.isEmpty(str)) {
          return;
        }
        this.contentUri = Uri.withAppendedPath(ProfilesProvider.profilesTagsUri, str);
      } else {
        // The network URI is keyed by the active account's user id.
        this.contentUri = (TextUtils.isEmpty(paramString2) ? Uri.withAppendedPath(ProfilesProvider.networkUri, AccountManager2.getActiveAccount().getUserId()) : ProfilesProvider.profilesUri);
      }

      super.setQueryUri(paramString1, paramString2, paramInt);
    }

    @Override
    protected String getSelection() {
      // For hash-tag queries, the tag text after stripHashPrefix is wrapped in % signs, escaped,
      // and matched against TERM; other queries use the inherited selection.
      return TagUtils.isHashTag(this.query) ? "TERM LIKE " + SearchUtils.escapeSql(new StringBuilder().append("%").append(TagUtils.stripHashPrefix(this.query)).append("%").toString()) : super.getSelection();
    }
  }
}

/*
 * Builds the main search screen as one tab per enabled or visible service, each tab a titled
 * section with a single TypedSearchLoader over that service's component names. Tab order follows
 * the order of the checks in setupFragment. While adding tabs, it collects the component names
 * that may be searched together. If global search is allowed, it inserts a combined tab at
 * position zero that searches all of those names. showItemToast routes a tapped result by its
 * bundle's componentType or by the result's extra.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.TabbedSearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.TypedSearchLoader;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.sections.TitledSearchSection;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class MainSearchFragment extends TabbedSearchFragment
{
  @Override
  protected void showItemToast(SearchResult paramSearchResult)
  {
    // Files results carry componentType "files" and open through SearchUtils. Results whose extra
    // is "community" open the community by title. Everything else, including results without a
    // bundle, goes to SearchUtils.navigateToResult.
    Bundle localBundle = paramSearchResult.getBundle();
    String localObject;
    if (localBundle != null) {
      localObject = localBundle.getString("componentType");
    } else {
      localObject = null;
    }
    if ((localObject != null) && ("files".equals(localObject))) {
      SearchUtils.openSearchResult(this, paramSearchResult);
    } else if ("community".equals(paramSearchResult.getExtra())) {
      CommunityUtils.openCommunity(getActivity(), paramSearchResult.getTitle());
    }
    else
    {
      SearchUtils.navigateToResult(this, paramSearchResult);
    }
  }

  @Override
  protected void setupFragment() {
    this.scopes = new ArrayList();
    // Component names for the combined tab. Status updates and profiles join whenever their tab is
    // added; the other services mostly join only when public or organization access allows it.
    ArrayList localArrayList = new ArrayList();
    String str;
    if (ServerConfig.getCurrentInstance().isUpdatesEnabled()) {
      str = getString(R.string.update_status_updates);

      SearchSection localSearchSection1 = createSection(new String[] { "status_updates" }, str, null);
      this.scopes.add(new ScopeItem(localSearchSection1));
      localArrayList.add("status_updates");
    }

    if (ServerConfig.getCurrentInstance().isServiceVisible("profiles")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.profiles);
      SearchSection localSearchSection2 = createSection(new String[] { "profiles" }, str, null);
      this.scopes.add(new ScopeItem(localSearchSection2));
      localArrayList.add("profiles");
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("communities")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.communities);

      // In a LotusLive environment the component name is "communities:entry"; otherwise it is
      // "communities".
      String[] arrayOfString = { ServerConfig.getCurrentInstance().isLotusLiveEnvironment() ? new StringBuilder().append("communities").append(":entry").toString() : "communities" };

      // The filter is null when public or organization communities are allowed, and "ACLOnlyMatch"
      // otherwise; only public access adds communities to the combined list.
      SearchSection localSearchSection3 = createSection(arrayOfString, str, (ServerConfig.getCurrentInstance().isPublicCommunitiesAllowed()) || (ServerConfig.getCurrentInstance().isOrganizationCommunitiesAllowed()) ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection3));

      if (ServerConfig.getCurrentInstance().isPublicCommunitiesAllowed()) {
        localArrayList.add("communities");
      }
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("files")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.files);
      // This may be null, in which case no files tab is added, but "ecm_files" can still join the
      // combined list when communities is visible.
      SearchSection localSearchSection4 = FilesSearchFragment.createFilesSection(getActivity(), str);
      if (localSearchSection4 != null) {
        this.scopes.add(new ScopeItem(localSearchSection4));
        if ((ServerConfig.getCurrentInstance().isPublicFilesAllowed()) || (ServerConfig.getCurrentInstance().isOrganizationFilesAllowed())) {
          localArrayList.add("files");
        }
      }

      if (ServerConfig.getCurrentInstance().isServiceVisible("communities")) {
        localArrayList.add("ecm_files");
      }
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("wikis")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.wikis);
      // Wikis, activities, forums, blogs and bookmarks follow one pattern: a tab is always added
      // for a visible service, with "ACLOnlyMatch" unless public access is allowed, and the
      // service joins the combined list only with public access.
      SearchSection localSearchSection5 = createSection(new String[] { "wikis" }, str, ServerConfig.getCurrentInstance().isPublicWikisAllowed() ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection5));
      if (ServerConfig.getCurrentInstance().isPublicWikisAllowed())
        localArrayList.add("wikis");
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("activities")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.activities);
      SearchSection localSearchSection6 = createSection(new String[] { "activities" }, str, ServerConfig.getCurrentInstance().isPublicActivitiesAllowed() ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection6));
      if (ServerConfig.getCurrentInstance().isPublicActivitiesAllowed())
        localArrayList.add("activities");
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("forums")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.forums);
      SearchSection localSearchSection7 = createSection(new String[] { "forums" }, str, ServerConfig.getCurrentInstance().isPublicForumsAllowed() ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection7));
      if (ServerConfig.getCurrentInstance().isPublicForumsAllowed())
        localArrayList.add("forums");
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("blogs")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.blogs);
      SearchSection localSearchSection8 = createSection(new String[] { "blogs" }, str, ServerConfig.getCurrentInstance().isPublicBlogsAllowed() ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection8));
      if (ServerConfig.getCurrentInstance().isPublicBlogsAllowed())
        localArrayList.add("blogs");
    }
    if (ServerConfig.getCurrentInstance().isServiceVisible("dogear")) {
      str = ServerConfig.getStringFromResources(getResources(), R.string.bookmarks);
      SearchSection localSearchSection9 = createSection(new String[] { "dogear" }, str, ServerConfig.getCurrentInstance().isPublicBookmarksAllowed() ? null : "ACLOnlyMatch");

      this.scopes.add(new ScopeItem(localSearchSection9));
      if (ServerConfig.getCurrentInstance().isPublicBookmarksAllowed()) {
        localArrayList.add("dogear");
      }

    }

    // The combined scope searches every component collected above and goes first
    if (ServerConfig.getCurrentInstance().isGlobalSearchAllowed()) {
      // The title is the all_app_name string formatted with the server's app name.
      str = getString(R.string.all_app_name, new Object[] { ServerConfig.getCurrentInstance().getAppName() });

      // If no component names were collected, the combined section gets an empty array.
      SearchSection localSearchSection10 = createSection((String[])localArrayList.toArray(new String[localArrayList.size()]), str, null);

      this.scopes.add(0, new ScopeItem(localSearchSection10));
    }
  }

  /**
   * Wraps one TypedSearchLoader in a titled section. The third argument is passed through as the
   * loader's filter; every call here passes either null or "ACLOnlyMatch".
   */
  private SearchSection createSection(String[] paramArrayOfString, String paramString1, String paramString2) {
    TitledSearchSection localTitledSearchSection = new TitledSearchSection(paramString1);
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new TypedSearchLoader(getActivity(), localTitledSearchSection.getAdapter(), paramArrayOfString, paramString2));

    localTitledSearchSection.setSources(localArrayList);
    return localTitledSearchSection;
  }
}

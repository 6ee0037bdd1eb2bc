/*
 * Builds a people picker whose search scopes depend on the server configuration. The people scope
 * always comes first. It uses two contacts sources when ServerConfig reports isLotusLiveAccount,
 * and otherwise a people loader plus a search of the activities members service. A communities
 * scope is added only when the server has the communities service. Each source writes into its
 * section's adapter. MemberSearchSource turns the service's JSON items into person or group
 * results.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.PeoplePickerFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityDirectorySource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunitySearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ContactsLinkSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ContactsSearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.JsonSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.PeopleLoaderSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersPicker extends SingleFragmentActivity {

  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd., "
                                        + "5724-S68, "
                                        + "Copyright Acme Ltd. 2015 "
                                        + "   All Rights Reserved. "
                                        + "US Government Users Restricted Rights - Use, "
                                        + "duplication or disclosure restricted by GSA "
                                        + "ADP Schedule Contract with Acme Ltd.";
  
  public MembersPicker() {}
  
  @Override
  protected Fragment createFragment() {
    // The launching intent's extras become the fragment arguments, which setupListView reads for
    // the internal flag.
    return MembersPickerFragment.newInstance(getIntent().getExtras());
  }
  
  // =======================================================================
  // MembersPickerFragment
  // =======================================================================
  
  public static class MembersPickerFragment extends PeoplePickerFragment {

    public MembersPickerFragment() {}

    public static MembersPickerFragment newInstance(Bundle args) {
      MembersPickerFragment fragment = new MembersPickerFragment();
      fragment.setArguments(args);
      return fragment;
    }
    
    @Override
    protected void initViews() {
      // scopes is rebuilt on every call, and setupListView runs first, so the people section
      // always comes before communities.
      scopes = new ArrayList<ScopeItem>();
      setupListView();

      if (ServerConfig.getCurrentInstance().hasService("communities")) {
        setupSearchField();
      }
    }
    
    private void setupListView() {
      SearchSection section = null;

      ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
      
      if (ServerConfig.getCurrentInstance().isLotusLiveAccount()) {
        section = new SearchSection(getString(R.string.search_my_contacts_service));
        
        // Bundle.getBoolean returns false when the key is missing. The arguments themselves must
        // not be null on this branch.
        boolean allowNonCommunityMembers = getArguments().getBoolean("com.ibm.lotus.connections.mobile.isInternalExtra");
        
        // Both contacts sources write into the same section adapter.
        sources.add(new ContactsSearchSource(getActivity(),
            getActivity().getSupportLoaderManager(), ContactsProvider.contactsUri, R.id.network_container, section.getAdapter()));

        sources.add(new ContactsLinkSource(getActivity(), section.getAdapter(), allowNonCommunityMembers));
      } else {
        section = new SearchSection(getString(R.string.people));
        // The people loader and the member search both feed this section's adapter.
        sources.add(new PeopleLoaderSource(getActivity(), getLoaderManager(), section.getAdapter()));
        sources.add(new MemberSearchSource(getActivity(), section.getAdapter()));
      }
      // Sources are attached only after all of them have been added, and then the section is
      // wrapped as a scope.
      section.setSources(sources);
      scopes.add(new ScopeItem(section));
    }
    
    private void setupSearchField() {
      // The title comes from ServerConfig's resource lookup rather than a plain getString.
      SearchSection section = new SearchSection(ServerConfig.getStringFromResources(getResources(),
          R.string.communities));

      ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
      sources.add(new CommunitySearchSource(getActivity(), getLoaderManager(), section.getAdapter()));
      sources.add(new CommunityDirectorySource(getActivity(), section.getAdapter()));
      
      section.setSources(sources);
      scopes.add(new ScopeItem(section));
    }
    
    // =====================================================================
    // MemberSearchSource
    // =====================================================================
    
    /**
     * Searches people and groups through the activities members service.
     */
    class MemberSearchSource extends JsonSearchProvider {
      
      public MemberSearchSource(Context context, SearchFilterListener listener) {
        super(context, listener);
      }

      @Override
      protected Uri buildBaseUri(String query) {
        ServerConfig latest = ServerConfig.getCurrentInstance();
        String urlString = "/service/json/members";
        String serviceName = "activities";
        String url = latest.buildServiceUrl(urlString, serviceName);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("member", query);
        builder.appendQueryParameter("usedirectory", "yes");
        return builder.build();
      }
      
      @Override
      protected SearchResult[] parseResults(JSONObject json) throws JSONException {
        // A missing items array, or a missing type, userid or name field in any item, throws
        // JSONException.
        JSONArray results = json.getJSONArray("items");
        List<SearchResult> searchResults = new ArrayList<SearchResult>(results.length());
        
        for (int i = 0; i < results.length(); i++) {
          JSONObject user = results.getJSONObject(i);
          // type 0 is a person, other non-negative types are groups
          int rank = user.getInt("type");
          // Items with a negative type are skipped.
          if (rank >= 0) {
            String id = user.getString("userid");
            String name = user.getString("name");
            // Type 0 gives the person label, extra "person" and the no-photo person drawable. Type
            // 2 gives the group label, extra "group" and the community drawable.
            String type = (rank == 0)
                ? MembersPickerFragment.this.getString(R.string.person)
              : MembersPickerFragment.this.getString(R.string.group);
            SearchResult found = new SearchResult(id, name);
            found.setDetail(type);
            found.setExtra(rank == 0 ? "person" : "group");
            found.setRank(rank == 0 ? R.drawable.no_photo_person_64 : R.drawable.item_community);
            if (rank == 0) {
              // The photo URL is built from the result's title, which holds the name and not the
              // userid.
              found.setType(ProfileHelper.getPhotoUrl(found.getTitle()));
            }
            searchResults.add(found);
          }
        }
        
        // The array is sized from the list, so skipped items make it shorter than items.
        SearchResult[] result = new SearchResult[searchResults.size()];
        return searchResults.toArray(result);
      }
    }
  }
}

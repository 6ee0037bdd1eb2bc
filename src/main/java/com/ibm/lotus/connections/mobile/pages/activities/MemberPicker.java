/*
 * A search picker listing the people who can be chosen within an activity. setupFragment loads the
 * activity named by the container-id extra. Activities without a community uid use a local
 * activity-member cursor loader plus an ACL feed that is fetched once and filtered in memory.
 * Community activities use a local community-member loader plus a server-side community member
 * search. When the ACL contains community members, ActivityMemberSearch adds a
 * CommunityMemberSearch source to the same people section for each of them.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchPickerFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ModelSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class MemberPicker extends ActionViewSearchActivity {

	@Override
	protected Fragment createFragment() {
		return MemberPickerFragment.newInstance(this.getIntent().getExtras());
	}

	public static class MemberPickerFragment extends SearchPickerFragment{
		
		public static MemberPickerFragment newInstance(Bundle args) {
			MemberPickerFragment fragment = new MemberPickerFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		protected void setupFragment() {

			// The loaded activity is only used for its community uid, which picks the source pair
			// below.
			Activity activity = ActivityViews.loadActivity(getActivity(), getContainerId2());
			
			SearchSection people = new SearchSection(getString(R.string.people));
			ArrayList<SearchSource> sources = new ArrayList<SearchSource>();

			// Null or empty community uid means an activity-only member list.
			if (TextUtils.isEmpty(activity.getCommunityUid())) {
				sources.add(new ActivityMemberLoader(getActivity(), getLoaderManager(), people.getAdapter(), getContainerId2()));
				sources.add(new ActivityMemberSearch(getActivity(), people.getAdapter(), getContainerId2(), people));
			} else {
				sources.add(new CommunityMemberLoader(getActivity(), getLoaderManager(), people.getAdapter(), activity.getCommunityUid()));
				sources.add(new CommunityMemberSearch(getActivity(), people.getAdapter(), activity.getCommunityUid()));

			}
			people.setSources(sources);
			// The people section, with its two sources, is made the default search scope.
			setDefaultScope(people);
		}
		
		private String getContainerId2() {
			return getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
		}

		
		/**
		 * Queries the community members feed on the server for every filter string instead of
		 * filtering locally.
		 */
		class CommunityMemberSearch extends ModelSearchProvider {
			String communityUuid;
			public CommunityMemberSearch(Context context,
					SearchFilterListener filterListener, String communityUuid) {
				super(context, filterListener);
				this.communityUuid = communityUuid;
			}

			@Override
			protected ModelObject createModel() {
				return new Feed<Member>(Member.class);
			}

			@Override
			protected Uri buildBaseUri(String filterString) {
				// For filter "ann" the URL gets communityUuid=<id>&search=ann on the communities
				// members service path.
				Uri.Builder b = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom/community/members", "communities")).buildUpon();
				b.appendQueryParameter("communityUuid", communityUuid);
				b.appendQueryParameter("search", filterString);
				return b.build();
			}
			
			@Override
			protected void populateResult(Object item, SearchResult result) {
				// After the base fill, adds the member's role label, the placeholder person
				// drawable as rank and the member's photo URL as type.
				super.populateResult(item, result);
				result.setDetail(CommunityUtils.getRoleLabel(context, (Member)item));
				result.setRank(R.drawable.no_photo_person_64);
				result.setType(ProfileHelper.getPhotoUrl(((Member)item).getId()));
			}
		}

		/**
		 * Reads community members from the local provider through the loader manager, under the
		 * members_loader id.
		 */
		class CommunityMemberLoader extends CommunityFeedSource {
			public CommunityMemberLoader(Context context,
					LoaderManager loaderManager, SearchFilterListener filterListener,
					String communityUuid) {
				super(context, loaderManager, CommunitiesProvider.getCommunityMembersUri(communityUuid), R.id.members_loader, filterListener);
			}

			@Override
			protected void bindMemberResult(Object item, SearchResult result) {
				// Each item is a Cursor positioned on one row, turned into a Member before
				// binding.
				Cursor cursor = (Cursor) item; 
				Member member = new Member();
				member.read(cursor);
				result.setDetail(CommunityUtils.getRoleLabel(context, member));
				result.setExtra("person");
				result.setRank(R.drawable.no_photo_person_64);
				result.setType(ProfileHelper.getPhotoUrl(member.getId()));
			}
		}
		
		/**
		 * Shares the members_loader id with CommunityMemberLoader; only one of the two is created
		 * per picker, so they never run together.
		 */
		class ActivityMemberLoader extends CommunityFeedSource {	

			public ActivityMemberLoader(Context context, LoaderManager loaderManager, SearchFilterListener searchFilter,
					String containingId) {
				super(context, loaderManager, ActivitiesProvider.buildMemberUri(containingId), R.id.members_loader, searchFilter);
			}
			
			@Override
			protected void bindMemberResult(Object item, SearchResult result) {
				Cursor cursor = (Cursor) item; 
				ActivityMember member = new ActivityMember();
				member.read(cursor);
				result.setDetail(ActivityViews.getMemberRoleLabel(context, member));
				result.setExtra("person");
				result.setRank(R.drawable.no_photo_person_64);
				result.setType(ProfileHelper.getPhotoUrl(member.getId()));
			}
			
			@Override
			protected String getSelectionClause() {
				String parent = super.getSelectionClause();
				StringBuilder sb = new StringBuilder();
				if (parent != null) {
					sb.append(parent).append(" and ");
				}
				sb.append("TYPE").append("= '").append("person").append("'");
				return sb.toString();
			}
			
		}

		/**
		 * Fetches the activity's ACL feed once in the background, caches the person entries as
		 * results and matches later queries against that cache.
		 */
		class ActivityMemberSearch extends SearchSource {
			String activityUuid;
			/**
			 * Null until a fetch succeeds, and read under the object lock by onSearch.
			 */
			List<SearchResult> results;
			SearchSection section;
			/**
			 * Volatile because it is set on the TaskExecutor thread and read by onSearch.
			 */
			volatile boolean fetchFailed;
			public ActivityMemberSearch(Context context, SearchFilterListener filterListener, String activityUuid, SearchSection section) {
				super(context, filterListener);
				this.activityUuid = activityUuid;
				this.section = section;
				
				// The fetch starts as soon as the source is constructed, before any search runs.
				fetchMembers();
			}
			
			private void fetchMembers() {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// Runs on TaskExecutor with the language parameter appended. On an
						// IOException the fetch is retried by the next search.
						HttpGet get = new HttpGet(MobileFileUtils.appendLangParam(buildAclUri().toString()));
						try {
							// Only IOException is caught; any other failure leaves fetchFailed
							// false and results null.
							ModelObject result = AtomClient.getInstance().execute(get, new Feed<ActivityMember>(ActivityMember.class));
							handleFeedResponse(result);
						} catch (IOException e) {
							e.printStackTrace();
							fetchFailed = true;
						}
						
					}
				});
			}
			
			/**
			 * Synchronized with onSearch so results are never read while being replaced. A null
			 * result or null element list delivers nothing and leaves results null.
			 */
			synchronized private void handleFeedResponse(ModelObject result) {
				if (result != null) {
					@SuppressWarnings("unchecked")
					Feed<ActivityMember> feed = (Feed<ActivityMember>) result;
					List<ActivityMember> elements = feed.getElements();
					if (elements != null) {
						List<SearchResult> people = new ArrayList<SearchResult>(elements.size());
						ArrayList<ActivityMember> communities = new ArrayList<ActivityMember>(2);
						for (int i = 0; i < elements.size(); i++) {
							ActivityMember member = elements.get(i);
							// Non-person members are left out of the results. Community members
							// are kept aside for expansion, and other types are dropped.
							if (!"person".equals(member.getType())) {
								if ("community".equals(member.getType())) {
									communities.add(member);
								}
								continue;
							}
							SearchResult r = new SearchResult(member.getId(), member.getTitle().getText());
							r.setDetail(ActivityViews.getMemberRoleLabel(context, member));
							r.setRank(R.drawable.no_photo_person_64);
							r.setType(ProfileHelper.getPhotoUrl(member.getId()));
							people.add(r);
						}
						results = people;
						SearchResult[] peopleArr = new SearchResult[people.size()];
						people.toArray(peopleArr );
						// Delivers every person as page 0. The total comes from the feed, which
						// can exceed the number of people because non-person entries were skipped.
						SearchResultPage page = new SearchResultPage(0, feed.getTotalAsInt(), peopleArr);
						deliver(page);
						
						// Community members cannot be listed from the ACL itself, so each gets its
						// own server search source in the section.
						if (communities.size() > 0) {
							addCommunityResults(communities);
						}
					}
				}	
			}
			
			private void addCommunityResults(ArrayList<ActivityMember> communities) {
				for (ActivityMember community : communities) {
					section.addSource(new CommunityMemberSearch(context, listener, community.getId()));
				}
			}
			
			@Override
			synchronized public void onSearch(String scope, String query, int page) {
				if (results == null && fetchFailed) {
					fetchFailed = false;
					fetchMembers();
				}
				if (results != null && !TextUtils.isEmpty(query)) {
					ArrayList<SearchResult> resultList = new ArrayList<SearchResult>();
					String lowerQuery = query.toLowerCase(Locale.getDefault());
					for (SearchResult result : results) {
						if (result.getSubtitle().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
							resultList.add(result);
						}
					}
					SearchResult[] resultArr = new SearchResult[resultList.size()];
					SearchResultPage resultPage = new SearchResultPage(page, resultList.size(), resultList.toArray(resultArr));
					deliver(resultPage);
				}
 				
			}
			
			protected Uri buildAclUri() {
				// The ACL URL is built on the activities service with the activity id. The
				// language parameter is appended later, when the fetch runs.
				Uri.Builder b = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom2/acl", "activities")).buildUpon();
				b.appendQueryParameter("activityUuid", activityUuid);
				return b.build();
			}

		}
	}
}

/*
 * Shows a community's landing page: a table of details (description, members, sub-communities,
 * parent), the community's applications, and join/leave and follow toggles. Several cursor
 * loaders, keyed by resource id, report to onEntryLoaded. It stores each result in fields and
 * rebuilds the matching part of the view, while the superclass's own loader supplies the community
 * entry itself. Both loader results and refresh broadcasts set readiness flags.
 * updateMembershipButton and updateFollowing act only once all of their flags are set, so results
 * may arrive in any order. Join, leave, follow and unfollow run as EditService transactions on
 * provider URIs.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityJoinTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityLeaveTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityUnfollowTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.FollowingResourceTask;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The entry field stays null until the superclass loads the community, and many methods here cast
 * it to Community, so code that reads it must either check for null or run only after the entry
 * has loaded.
 */
public class CommunityPagesFragment extends EntryPageFragment {    
    /**
     * Set only when the community has more than one ideation blog; until then the blog row keeps
     * the default action that createApplicationRow gave it.
     */
    private View.OnClickListener blogClickListener = null;
    private Community parentCommunity;
    private List<CommunityWidget> widgets;
    private Member member;
    /**
     * The application row for the ideation blog, kept so that a blog listener arriving after
     * populateApplications can still be attached to it.
     */
    private View blogView;
    /**
     * True when the members loader found a row for the active user, and member then holds that
     * row.
     */
    boolean isMember;
    boolean hasSubCommunities;
    /**
     * Set when the members row is tapped before the entry has loaded; the entry branch of
     * onEntryLoaded replays the click once the entry is present.
     */
    boolean pendingMembersClick; 
    /**
     * Set by the members loader; updateMembershipButton waits for this together with entry and
     * communityLoaded.
     */
    boolean membersLoaded;
    /**
     * Set only by a refresh broadcast on membersUri with state 1 or 2, not by any loader.
     */
    boolean communityLoaded;
    private View.OnClickListener followingListener;
    private FollowingRecord followingRecord;
    /**
     * followingLoaded comes from the following loader and followingReady from a refresh broadcast;
     * updateFollowing binds the follow button only when both are true.
     */
    boolean followingLoaded;
    boolean followingReady;
    /**
     * Updated from the callback in observeFollowing and combined with isMember when telling the
     * host that the community has loaded.
     */
    protected boolean following = false;
    /**
     * Keeps openSelection from reopening the requested application each time the applications
     * cursor reloads.
     */
    boolean selectionHandled;

    @Override
    protected StorableModelObject createModel() {
        // The model is the entry itself, so subclasses can change the model type by overriding
        // createEntry alone.
        return createEntry();
    }

    @Override
    public int getContainerId() {
        return R.id.community_pages_container; 
    }

    protected Entry createEntry(){
        return new Community();
    }

    @Override
    public Uri getPageUri() { 
        return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getEntryId());
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Follow support depends on server capability 7; without it the follow button is removed
        // from the layout, and the following loader and refresh are never started.
        ViewGroup res = (ViewGroup)inflater.inflate(R.layout.community_pages_view, null);
        ServerConfig config = ServerConfig.getCurrentInstance();
        if (!config.hasCapability(7)) {
           View following = res.findViewById(R.id.followingButton);
           following.setVisibility(View.GONE);
        }
        return res;
    }

    @Override
    public int getTitleResId() {
        return R.string.pages;
    }

    @Override
    public void setActionsEnabled(boolean forced) {
        // Each provider URI is refreshed with its own second argument; for sub-communities and
        // applications that argument is 3 when forced and 0 otherwise.
        requestRefresh(membersUri(), 2, forced);
        if (ServerConfig.getCurrentInstance().hasCapability(7)) {
            requestRefresh(FollowingProvider.communitiesUri, 0, forced);
        }
        requestRefresh(subCommunitiesUri(), forced? 3:0, forced); 
        requestRefresh(applicationsUri(), forced? 3:0, forced);
        requestRefresh(communityLibraryPermissionsUri(), 2, forced);
        
        // The callback from observeFollowing also redraws the membership button, so this runs
        // after the refresh requests have been queued.
        observeFollowing(forced);
    }

    protected void observeFollowing(boolean forced) {
        CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), getEntryId(), new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isFollowing) {
                // This condition is true only when the reported value differs from the current
                // one, so the button is redrawn only on a change.
                if(following == !isFollowing.booleanValue()){
                    following = isFollowing; 
                    updateMembershipButton();
                }
            }
        }, forced, false);
    }
    
    private Uri applicationsUri() {
        return Uri.withAppendedPath(CommunitiesProvider.communityApplicationsUri, getEntryId());
    }

    /**
     * The same communityMembers/entryId/userId path is rebuilt in the join handler and in
     * joinCommunity, and handleRefreshBroadcast compares broadcasts against this exact string.
     */
    private Uri membersUri() { // This is to check if the current user is a member.
        return Uri.withAppendedPath(Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getEntryId()), AccountManager2.getActiveAccount().getUserId());
    }
    
    private Uri followingUri() {
        return Uri.withAppendedPath(FollowingProvider.communitiesUri, getEntryId());
    }

    private Uri subCommunitiesUri() {
        return Uri.withAppendedPath(CommunitiesProvider.subCommunitiesUri, getEntryId());
    }

    /**
     * Reads the parent id from the loaded entry, so it may only be called after the entry has
     * loaded; the parent loader is started only in that state.
     */
    private Uri parentCommunityUri() {
        return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, ((Community) entry).getParentCommunity());
    }

    private Uri blogUri() {
        return Uri.withAppendedPath(BlogsProvider.COMMUNITY_IDEATION_BLOGS_URI, getEntryId());
    }

    private Uri communityLibraryPermissionsUri() {
        return Uri.withAppendedPath(CommunitiesProvider.libraryPermissionsUri, getEntryId());
    }
    
    @Override
    protected void initDefaultLoader() {
        // Parent and blog loaders are not started here: they need data that is only known once the
        // entry and the applications have loaded.
        getLoaderManager().initLoader(R.id.members_loader, null, this);
        if (ServerConfig.getCurrentInstance().hasCapability(7)) {
            getLoaderManager().initLoader(R.id.following_loader, null, this);            
        }
        getLoaderManager().initLoader(R.id.sub_communities_loader, null, this);
        getLoaderManager().initLoader(R.id.applications_loader, null, this);
        // The superclass starts its own loader for the entry, whose results reach the default
        // branch of onEntryLoaded.
        super.initDefaultLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
        case R.id.members_loader: {
            return new CursorLoader(getActivity(), membersUri(), null, null, null, null);
        }
        case R.id.following_loader: {
            return new CursorLoader(getActivity(), followingUri(), null, null, null, null);
        }
        case R.id.applications_loader: {
            return new CursorLoader(getActivity(), applicationsUri(), null, null, null, null);
        }
        case R.id.sub_communities_loader: {
            return new CursorLoader(getActivity(), subCommunitiesUri(), null, null, null, null);
        }
        case R.id.parent_community_loader: {
            return new CursorLoader(getActivity(), parentCommunityUri(), null, null, null, null);
        }
        case R.id.blog_loader:
            return new CursorLoader(getActivity(), blogUri(), null, null, null, null);
        }
        // Any other id is the superclass's entry loader.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case R.id.members_loader: {
            this.membersLoaded = true;
            // The members URI is narrowed to the active user, so any row at all means the user is
            // a member.
            isMember = data.moveToFirst();
            if (isMember) {
                member = new Member();
                member.read(data);
            } else {
                member = null;
            }
            updateMembershipButton();
            return;
        }
        case R.id.following_loader: {
            this.followingLoaded = true;
            // No row means the community is not followed; updateFollowing passes followingRecord
            // != null as the followed state.
            if (data.moveToFirst()) {
                followingRecord = new FollowingRecord();
                followingRecord.read(data);
            } else {
                followingRecord = null;
            }
            updateFollowing();
            return;
        }
        case R.id.blog_loader: {
            // With zero or one blog no listener is set, and the row keeps the widget intent set up
            // in createApplicationRow.
            if (data.getCount() > 1) {
                // More than one ideation blog: open the list of blogs
                blogClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), IdeationBlogsActivity.class);
                        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getEntryId());
                        startActivity(intent);
                    }
                };
                // blogView is null if the applications table has not been built yet; in that case
                // populateApplications attaches the listener later, so both orders of arrival are
                // covered.
                if(blogView!=null){
                    blogView.setOnClickListener(blogClickListener);
                }
            }
            return;
        }
        case R.id.sub_communities_loader: {
            // Only whether at least one sub-community exists matters; refreshMetaData then adds or
            // leaves out the sub-communities row.
            hasSubCommunities = data.moveToFirst();
            refreshMetaData();
            return;
        }
        case R.id.parent_community_loader: {
            // If the parent row is missing, parentCommunity keeps its earlier value, which may be
            // null, and no parent row is shown.
            if (data.moveToFirst()) {
                parentCommunity = new Community();
                parentCommunity.read(data);
            }
            refreshMetaData();
            return;
        }
        case R.id.applications_loader: {
            // loadWidgets must run first: openSelection and populateApplications both iterate the
            // widgets list it builds.
            loadWidgets(data);
            // open the application requested by the launching intent, if any
            if (data.moveToFirst() && (!TextUtils.isEmpty(getSelectionExtra()) || !TextUtils.isEmpty(getWidgetSelectionExtra()))) {
                if (!selectionHandled && widgets != null) {
                    openSelection();
                }
            }
            // Runs on every applications load, so the table always reflects the latest cursor.
            populateApplications();
            return;
        }
        default: {
            super.onEntryLoaded(loader, data);
            if (entry != null) {
                ContentValues values = new ContentValues();
                // Stamps the community's VIEWED column with the current time each time the entry
                // loads.
                DateConverter.INSTANCE.write(new Date(System.currentTimeMillis()), "VIEWED", values, null);
                getActivity().getContentResolver().update(getPageUri(), values , null, null);
                if (!TextUtils.isEmpty(((Community) entry).getParentCommunity())) {
                    // The parent loader is started only now, because parentCommunityUri needs the
                    // parent id from the entry.
                    getLoaderManager().initLoader(R.id.parent_community_loader, null, this);
                    requestRefresh(parentCommunityUri(), 2, false);
                }
                // The entry may arrive after the members and refresh flags are set, so the button
                // is retried here.
                updateMembershipButton();
                if (pendingMembersClick) {
                    pendingMembersClick = false;
                    openMembers();
                }
            }
        }
        }
    }

    private void updateFollowing(){
        if(followingReady && followingLoaded){
            EntryUtils.bindFollowButton(this.contentView, followingRecord!=null, followingRecord, getFollowingListener(), 0, 1);
        }
    }

    /**
     * Rebuilds widgets from scratch on each call and keeps only definitions that
     * CommunityWidget.isAvailable accepts; the list is then sorted by CommunityWidget's natural
     * order.
     */
    private void loadWidgets(Cursor cursor) {
        widgets = new ArrayList<CommunityWidget>();

        if (cursor.moveToFirst()) {
            do {
                WidgetInstance wi = new WidgetInstance();
                wi.read(cursor);
                
                if (CommunityWidget.isAvailable(wi.getDefIdRef())) {
                    widgets.add(new CommunityWidget(getActivity(), wi));
                    // An ideation blog widget also starts the blog loader, whose result decides
                    // what the blog row does when tapped.
                    if( wi.getDefIdRef().equals("IdeationBlog"))
                    {
                        // Load the community's ideation blogs
                        getLoaderManager().initLoader(R.id.blog_loader, null, this);
                        requestRefresh(blogUri(), 3, true);
                    }
                }
                
            } while (cursor.moveToNext());
        }

        Collections.sort(widgets);
    }
    
    private void refreshMetaData() {
        // The table is cleared and rebuilt in full, so this can run after any of its inputs
        // changes.
        TableLayout metaDataTable = (TableLayout) contentView.findViewById(R.id.meta_data_table);
        metaDataTable.removeAllViews();
        
        TableViews.addTableRow(metaDataTable, createDescriptionRow());
        TableViews.addTableRow(metaDataTable, createMembersRow());
        // The sub-community and parent row builders return null when there is nothing to show.
        TableViews.addTableRow(metaDataTable, createSubCommunitiesRow());
        TableViews.addTableRow(metaDataTable, createParentCommunityRow());
    }


    private View createMembersRow() { 
        return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.members), new View.OnClickListener() {
            public void onClick(View v) {
                openMembers();
            }
        }, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
    }

    private void openMembers() {
        if (entry == null) {
            // No community data yet, so the click is remembered and replayed from onEntryLoaded.
            pendingMembersClick = true;
        } else {
            Uri uri = Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getEntryId());        
            Intent i = new Intent(getActivity(), MembersActivity.class);
            i.setData(uri);
            Community community = (Community) this.entry;
            // MembersActivity gets the list URI for all members, not the single-user membersUri,
            // along with the community's external flag.
            i.putExtra("isExternal", community.getIsExternalAsBoolean());
            getActivity().startActivity(i);
        }
    }

    private View createSubCommunitiesRow() {
        if (!hasSubCommunities) return null; 
        return TableViews.createStyledButton(getActivity(), getActivity().getString(R.string.sub_communities), new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubCommunitiesActivity.class);
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getEntryId());
                getActivity().startActivity(intent);
            }
        }, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
    }

    private View createParentCommunityRow() {
        if (parentCommunity == null) return null;
        LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.vertical_table_row, null);
        row.addView(TableViews.createTextView(getActivity(), 
                ServerConfig.getStringFromResources(getResources(), R.string.parent_community),
                R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity())));
        View v = getActivity().getLayoutInflater().inflate(R.layout.list_item_simple, null);

        // Converts 8 dp to pixels for the current screen: at a density of 2.0 this gives 16 px of
        // top padding above the parent community item.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        v.setPadding(0, padding, 0, 0);
        CommunityUtils.bindCommunityView(parentCommunity, v);
        row.addView(v);

        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the id when tapped, so the row opens whatever parent was last loaded.
                String communityUuid = parentCommunity.getId();
                CommunityUtils.openCommunity(getActivity(), communityUuid);
            }
        });

        return row;
    }

    private View createDescriptionRow() {
        return TableViews.createStyledButton(getActivity(), getActivity().getString(R.string.description), new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.withAppendedPath(CommunitiesProvider.aboutUri, getEntryId());
                Intent intent = new Intent(getActivity(),
                		AboutActivity.class);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        }, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
    }

    private void populateApplications() {
        TableLayout layout = (TableLayout) contentView.findViewById(R.id.applications_table);
        layout.removeAllViews();

        // Rows are added in the sorted order of widgets; hidden widgets are skipped, and so are
        // custom libraries with an empty root feed.
        for (final CommunityWidget comunityWidget: widgets) {
            if (comunityWidget.isHidden()) continue;
            if (comunityWidget.widgetInstance.getDefIdRef().equals("CustomLibrary")) {
                if (TextUtils.isEmpty(comunityWidget.widgetInstance.getRootFeed())) continue;
            }
            View v = TableViews.addTableRow(layout, createApplicationRow(comunityWidget));                
            if(comunityWidget.widgetInstance.getDefIdRef().equals("IdeationBlog")){
                // Stores the blog row so that a blog listener arriving later can replace the row's
                // default action.
                blogView = v;
                if(blogClickListener!=null) {
                    v.setOnClickListener(blogClickListener);
                }
            }
        }
    }

    private View createApplicationRow(final CommunityWidget widget) {
        return TableViews.createStyledButton(getActivity(), widget.getTitle(), new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the intent built by the widget itself through
                // LotusUtils.startFragmentActivitySafely.
                LotusUtils.startFragmentActivitySafely(CommunityPagesFragment.this, widget.createIntent());
            }
        }, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
    }
    
    private View.OnClickListener getFollowingListener(){
        // Created once and reused, so each rebind of the follow button keeps the same listener.
        if (followingListener==null){
            followingListener = new View.OnClickListener() {
                public void onClick(View v) {
                    final Uri uri = Uri.withAppendedPath(FollowingProvider.communitiesUri, getEntryId());
                    // A ToggleButton has already switched state when onClick runs, so isChecked is
                    // the new state: checked starts the follow task, unchecked starts the unfollow
                    // task.
                    final boolean isChecked = ((ToggleButton) v).isChecked();
                    final Class taskClass = isChecked ? FollowingResourceTask.class : CommunityUnfollowTask.class;
                    EditService.startTransaction(getActivity(), taskClass, uri.toString());
                }
            };
        }
        return followingListener;
    }

    private void updateMembershipButton() {
        // Needs the entry, a member refresh broadcast (communityLoaded) and the members loader
        // result; whichever arrives last triggers the update.
        if (entry == null || !communityLoaded || !membersLoaded) return; 
        
        final ToggleButton button = (ToggleButton) contentView.findViewById(R.id.membershipButton);       
        
        // If the user is a member with any transaction state bits set, the button is left as it
        // is, and the host is not notified.
        if (!isMember || !TransactionStateBits.hasAnyStateSet(member.getTransactionStateAsLong())) {
            final boolean isMember = this.isMember;
            final boolean isPublic = "public".equals(((Community) entry).getCommunityType());
            // Non-members of a community that is not public get neither an action nor a visible
            // button; only members or public communities show it.
            final boolean actionEnabled = isPublic || isMember;

            button.setEnabled(actionEnabled);
            button.setChecked(isMember);
            button.setVisibility(actionEnabled ? View.VISIBLE : View.GONE);

            if (isMember) {
                button.setText(R.string.leave);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	new MembershipActions().showLeaveConfirmation(CommunityPagesFragment.this);
                    }
                });

            } else if (isPublic) {
                button.setText(R.string.join);
                button.setOnClickListener(new Button.OnClickListener(){
                    public void onClick(View v) {
                        // Shows pending and disables the button at once, so a second tap cannot
                        // start another join before the provider reports back.
                        button.setText(R.string.pending);
                        button.setEnabled(false);

                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getEntryId()), AccountManager2.getActiveAccount().getUserId());
                        Member member = new Member();
                        Text title = new Text();
                        title.setText(AccountManager2.getActivePerson().getName());
                        member.setTitle(title);
                        member.setId(AccountManager2.getActiveAccount().getUserId());
                        member.setCommunityId(getEntryId());
                        member.setRole("member");
                        // The new Member row carries the active user's name and id, the community
                        // id and the role "member", and goes to CommunityJoinTask on the same URI
                        // as membersUri.
                        EditService.startTransactionService(getActivity(), CommunityJoinTask.class, uri.toString(), member);
                    }
                });
            }

            // Notify host
            Fragment parent = getParentFragment();
            if (parent instanceof CommunityActivity.CommunityPageHost) {
                CommunityActivity.CommunityPageHost host = (CommunityActivity.CommunityPageHost) parent;
                // The host is told the community is usable when the user is either a member or a
                // follower.
                host.onCommunityLoaded((Community) entry, isMember || following);
            }
        }
    }

    /**
     * Expects to be shown with a CommunityPagesFragment; both callbacks cast the fragment to that
     * type.
     */
    public static class MembershipActions extends ConfirmDialogBuilder {
        @Override
        public void onLeaveConfirmed(Fragment f) {
            ((CommunityPagesFragment) f).joinCommunity();
            super.onLeaveConfirmed(f);
        }

        public void showLeaveConfirmation(Fragment f) {
            showConfirmation(f, ServerConfig.getStringFromContext(f.getContext(), R.string.leave_community),
                    ServerConfig.getStringFromContext(f.getContext(), R.string.confirm_leave_community), true, false);
        }

        @Override
        public void onFragmentResumed(Fragment f) {
            ((CommunityPagesFragment) f).updateMembershipButton();
            super.onFragmentResumed(f);
        }
    }
    
    /**
     * Shows pending, disables the button, and starts EditService with CommunityLeaveTask on the
     * active user's member URI.
     */
    public void joinCommunity() {
        Button button = (Button) contentView.findViewById(R.id.membershipButton);
        button.setText(R.string.pending);
        button.setEnabled(false);

        Intent i = new Intent(getActivity(), EditService.class);
        String uri = Uri.withAppendedPath(Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getEntryId()), AccountManager2.getActiveAccount().getUserId()).toString();
        i.putExtra("entry_uri", uri);
        i.putExtra("transactionClassName", CommunityLeaveTask.class.getName());
        getActivity().startService(i);
        
        // Go out from the activity if the action is `Leave Community`.
        String communityType = CommunityUtils.getCommunityType(getActivity(), getEntryId());
        // For communities of type publicInviteOnly or private the hosting activity is closed after
        // the leave is started; for other types the page stays open.
        boolean isOutFromActivity = "publicInviteOnly".equals(communityType)
                || "private".equals(communityType);
        if (isOutFromActivity) {
            getActivity().finish();
        }
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry) {
        // Changes to the entry rebuild only the details table, not the applications or the
        // buttons.
        refreshMetaData();
    }

    private String getSelectionExtra() {
        return getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.selectionExtra");
    }

    private String getWidgetSelectionExtra() {
        return getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.widgetSelectionExtra");
    }
    
    private void openSelection() {
        String selection = getSelectionExtra();
        String widgetSelection = getWidgetSelectionExtra();
        for (CommunityWidget communityWidget: widgets) {
            // A widget matches if its definition id equals the selection extra or its instance id
            // equals the widget selection extra; the first match wins.
            if (communityWidget.widgetInstance.getDefIdRef().equals(selection) || communityWidget.widgetInstance.getInstanceId().equals(widgetSelection)) {
                Intent intent = communityWidget.createIntent();
                // copy extras in case community or instance ids were supplied
                Bundle arguments = getActivity().getIntent().getExtras();
                // When the launching intent has extras, all of them are copied onto a copy of the
                // widget intent, so ids passed in by the caller reach the opened application.
                if (!arguments.isEmpty()) {
                    intent = new Intent(intent);
                    intent.putExtras(arguments);
                }
                LotusUtils.startFragmentActivitySafely(this, intent);
                selectionHandled = true;
                return;
            }
        }
        if (!selectionHandled) {
            // "Members" has no widget of its own, so it opens the members list; any other
            // unmatched request shows a toast and leaves selectionHandled false.
            if ("Members".equals(widgetSelection)) {
                openMembers();
                selectionHandled = true;
            } else {
                Toast.makeText(getActivity(), R.string.err_community_service_not_availabe, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean handleRefreshBroadcast(Intent intent) {
        super.handleRefreshBroadcast(intent);

        String uri = intent.getStringExtra("dataUri");
        // A missing state is read as 1, so such broadcasts count as ready.
        int state = intent.getIntExtra("state", 1);

        // Only states 1 and 2 on the single-user members URI set communityLoaded; other states are
        // ignored.
        if (membersUri().toString().equals(uri)) {
            switch (state) {
                case 1:
                case 2:
                    this.communityLoaded = true;
                    updateMembershipButton();
                    break;
                default:
                    break;
            }
        }
        // Matches the all-communities following URI, not followingUri for this one community.
        if (FollowingProvider.communitiesUri.toString().equals(uri)) {
            switch (state) {
                case 1:
                case 2:
                    this.followingReady = true;    
                    updateFollowing();
                    break;
                default:
                    break;
            }
        }
        // Returns false whatever the superclass returned.
        return false;
    }
    
    @Override
    public boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }
    
    @Override
    protected boolean shouldSendMetrics() {
        // Casts entry and reads its title, so this requires the community to have loaded; it
        // records a READ event for this community together with its resolved URL.
        EventTracker.trackEventAndSearch(getActivity(), EventTracker.COMMUNITIES, EventTracker.COMMUNITY, "READ", getEntryId(),
                ((Community) entry).getTitle().getText(), IntentUtils.resolveIntentUrl(getContext(), CommunityIntentResolver.communityIntent(getContext(), getEntryId())),
                null, null, null, null,
                getEntryId(), true);
        return true;
    }

}

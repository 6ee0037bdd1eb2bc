/*
 * Manages the network actions on a profile page: inviting, accepting or ignoring a connection,
 * following and unfollowing, and the matching overflow-menu items. When an entry arrives,
 * updateActionButtons either hides the buttons or starts two cursor loaders. onEntryLoaded stores
 * the loaded connection or following record and sets a loaded flag. Refresh broadcasts set a
 * matching requested flag. updateInvitations and updateFollowingButton change the UI only once
 * both flags for their side are set. setActionsEnabled asks for those refreshes, and
 * followingInitiated survives recreation through the saved instance state.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.AcceptConnectionTask;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.FollowProfileTask;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.IgnoreInvitationTask;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.RemoveConnection;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.UnfollowResource;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.profiles.model.ExtensionAttribute;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileNetworkFragment extends ProfileDetailFragment {
    
    /**
     * Set when the following loader delivers; updateFollowingButton also needs followingRequested.
     */
    private boolean followingLoaded;
    private boolean connectionLoaded;
    /**
     * Derived in updateFollowingButton from followingRecord. It picks follow or unfollow in the
     * click listener and controls the unfollow menu item.
     */
    private boolean isFollowing;
    /**
     * Reset to false on every updateInvitations run and set again only for an accepted, settled
     * connection. It drives the remove-connection menu item.
     */
    private boolean canRemoveConnection;
    /**
     * Set when a refresh broadcast for the connection URI reports state 1 or 2.
     */
    private boolean connectionRequested;
    private boolean followingRequested;
    private Connection connection;
    private FollowingRecord followingRecord;
    /**
     * Set once the user taps the follow button and saved across recreation. While it is set, an
     * existing follow keeps its button instead of being hidden, and the unfollow menu item stays
     * hidden.
     */
    private boolean followingInitiated;
    /**
     * Kept so that the title methods can use the profile's name once it has loaded.
     */
    private Profile displayedProfile;
    
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Sends every loader result, including the two network loaders, through onEntryLoaded,
        // which dispatches by loader id.
        onEntryLoaded(loader, data);
    }

    @Override
    public int getContainerId() {
        return R.id.profiles_invitations_container;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            followingInitiated = savedInstanceState.getBoolean("followingInitiated");
        }
    }
    
    @Override
    protected boolean shouldShowOptionsMenu() {
        return true; 
    }
    
    @Override
    protected void onEntryChanged(StorableModelObject item) {
        Profile profile = (Profile) item;
        displayedProfile = profile;
        updateActionButtons(profile);
        bindWhatIKnowFor(profile);
    }
    
    
    /**
     * Shows the whatIAmKnownFor text only when the attribute exists and is non-empty. The view is
     * looked up in the activity rather than in contentView.
     */
    private void bindWhatIKnowFor(Profile profile) { 
        ExtensionAttribute extension = profile.getExtensionAttributes("whatIAmKnownFor");
        if (extension != null && !TextUtils.isEmpty(extension.getExtensionValue())) { 
            TextView textView = (TextView)getActivity().findViewById(R.id.whatImKnownFor);
            textView.setVisibility(View.VISIBLE);
            textView.setText(extension.getExtensionValue());
            LocaleTextUtils.collapseText(textView, extension.getExtensionValue(), 3);
        }
    }

    

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated view in contentView, which every later button lookup searches, so
        // this must run before any update method.
        contentView = (ViewGroup) inflater.inflate(R.layout.invitation_buttons, container, false);
        
        return contentView; 
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.network_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuRemoveConnection = menu.findItem(R.id.menu_remove_connection);
        menuRemoveConnection.setVisible(canRemoveConnection);
        
        MenuItem menuUnfollow = menu.findItem(R.id.menu_unfollow);
        // A null entry counts as active, so only a loaded profile whose user state is inactive
        // hides the item.
        boolean isActive = entry != null ? !"inactive".equals(((Profile) entry).getUserState()) : true;
        // For example, when the user already follows the profile and has not tapped the follow
        // button in this session, the unfollow item is shown.
        menuUnfollow.setVisible(isActive && isFollowing && !followingInitiated);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.menu_remove_connection:
            // The remove-connection and unfollow items each start an edit transaction on the same
            // URIs that the loaders and click listeners use.
            EditService.startTransactionForUri(getActivity(), RemoveConnection.class, getConnectionUri());
            break;
        case R.id.menu_unfollow:
            EditService.startTransaction(getActivity(), UnfollowResource.class,
                    Uri.withAppendedPath(FollowingProvider.profilesUri, getEntryId()).toString());
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    private void updateActionButtons(Profile profile) {
        // Hides both action buttons for external users when the server restricts them, for
        // inactive users and for the user's own profile; in these cases the network loaders never
        // start.
        if ((ServerConfig.getCurrentInstance().restrictsExternalUsers() && profile.getIsExternalAsBoolean())
                || "inactive".equals(profile.getUserState())
                || getEntryId().equals(AccountManager2.getActiveAccount().getUserId()))
        {
            contentView.findViewById(R.id.invite_to_network_button).setVisibility(View.GONE); 
            contentView.findViewById(R.id.followingButton).setVisibility(View.GONE);
        } else {
            // initLoader reuses an existing loader with the same id, so later entry changes do not
            // start duplicate queries.
            getLoaderManager().initLoader(R.id.connection_loader, null, this);
            getLoaderManager().initLoader(R.id.following_loader, null, this);
        }
    }
    
    private void updateFollowingButton() {
        if (followingRequested && followingLoaded) {
            // A record counts as followed only if it exists and TransactionStateBits finds neither
            // state 0 nor state 1 on it.
            this.isFollowing = followingRecord != null && !TransactionStateBits.hasAnyState(followingRecord, new int[] {0, 1});
            if (isFollowing && !followingInitiated) {
                // An existing follow hides the button; unfollowing is then offered through the
                // overflow menu.
                getFollowingButton().setVisibility(View.GONE);
            } else {
                // The two trailing arguments 0 and 1 are passed to EntryUtils together with the
                // record.
                EntryUtils.bindFollowView(getFollowingButton(), followingRecord, createFollowClickListener(), 0, 1);
            }
        }
    }

    private View getFollowingButton() {
        return contentView.findViewById(R.id.followingButton);
    }

    private void updateInvitations() {
        // Does nothing until both the connection data and a refresh broadcast have arrived, in
        // either order.
        if (connectionRequested && connectionLoaded) {
            ViewGroup invitationsLayout = (ViewGroup) contentView.findViewById(R.id.invitationsLayout);
            View addButton = contentView.findViewById(R.id.invite_to_network_button);
            Button acceptButton = (Button) contentView.findViewById(R.id.accept_invitation_button);
            Button ignoreButton = (Button) contentView.findViewById(R.id.ignore_invitation_button);
            TextView text = (TextView) contentView.findViewById(R.id.invitation);
            canRemoveConnection = false;
            
            if (connection != null) {
                // A connection with any transaction state bit set changes nothing here, apart from
                // canRemoveConnection being reset above.
                if (!TransactionStateBits.hasAnyStateSet(connection.getTransactionStateAsLong())) {
                    
                    if ("pending".equals(connection.getStatus())) {
                        
                        // invited - make invitation bar visible
                        invitationsLayout.setVisibility(View.VISIBLE);
                        
                        String textString = connection.getContent() == null ? null : connection.getContent().getText();
                        // An empty or missing invitation message falls back to the default text
                        // formatted with the app name.
                        text.setText(TextUtils.isEmpty(textString) ? 
                                TextFormatUtils.formatWithAppName(getActivity(), R.string.invitation_default_message) : textString);
                        bindButton(acceptButton, createEditClickListener(AcceptConnectionTask.class));
                        bindButton(ignoreButton, createEditClickListener(IgnoreInvitationTask.class));
                    } else if ("accepted".equals(connection.getStatus())) {
                        canRemoveConnection = true;
                        invitationsLayout.setVisibility(View.GONE);
                    } else if ("unconfirmed".equals(connection.getStatus())) {
                        // An unconfirmed connection shows the add button disabled with the pending
                        // label and no click listener.
                        bindActionView(addButton, R.string.pending, false, null);
                    }
                }
            } else {
                // With no connection row, the add button becomes an enabled invite action.
                bindActionView(addButton, R.string.network, true, inviteClickListener);
            }
        }
    }
    
    /**
     * Shows the view with a localized title and the network-add icon placed at the text's start,
     * and sets its enabled state and listener.
     */
    private void bindActionView(View view, int titleId, boolean enabled, View.OnClickListener clickListener) {
        view.setVisibility(View.VISIBLE);
        TextView text = ((TextView) view.findViewById(R.id.itemTitle));
        text.setText(LocaleTextUtils.getLocalizedString(getActivity(), titleId));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(((TextView) view.findViewById(R.id.itemTitle)),
                getResources().getDrawable(R.drawable.ic_network_add), null, null, null);
        view.setEnabled(enabled);
        view.setOnClickListener(clickListener);
    }

    private void bindButton(Button button, View.OnClickListener clickListener ) {
        // Passes -1 so that bindButtonText keeps the button's existing text and only enables,
        // shows and wires it.
        bindButtonText(button, -1, true, clickListener);
     }
    
    private void bindButtonText(Button button, int textId, boolean enabled, View.OnClickListener clickListener ) {
        if (textId > 0) {
            button.setText(textId);
        }
        button.setEnabled(enabled);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each network loader queries its own URI; any other id goes to the superclass, which
        // loads the profile entry.
        if (id == R.id.connection_loader) {
            return new CursorLoader(getActivity(), getConnectionUri(), null, null, null, null);
        } else if (id == R.id.following_loader) {
            return new CursorLoader(getActivity(), getFollowingUri(), null, null, null, null);
        }
        return super.onCreateLoader(id, args);
    }
    
    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == R.id.connection_loader) {
            connectionLoaded = true;
            // An empty cursor leaves connection null, which updateInvitations turns into the
            // invite button.
            if (data.moveToFirst()) {
                connection = new Connection();
                connection.read(data);
            } else {
                connection = null;
            }
            updateInvitations();
        } else if (loader.getId() == R.id.following_loader) {
            followingLoaded = true;
            // An empty cursor leaves followingRecord null, so isFollowing becomes false and the
            // follow button is bound.
            if (data.moveToFirst()) {
                followingRecord = new FollowingRecord();
                followingRecord.read(data);
            } else {
                followingRecord = null;
            }
            updateFollowingButton();
        } else {
            super.onEntryLoaded(loader, data);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore it, which keeps the unfollow menu item hidden after
        // recreation.
        outState.putBoolean("followingInitiated", followingInitiated);
        super.onSaveInstanceState(outState);
    }

    
    @Override
    protected boolean handleRefreshBroadcast(Intent intent) {
        super.handleRefreshBroadcast(intent);
        String dataUri = intent.getStringExtra("dataUri");
        // Compares against the base profilesUri without an entry id, while the connection check
        // below compares against the full per-user URI.
        if (FollowingProvider.profilesUri.toString().equals(dataUri)) {
            // A broadcast without a state extra counts as state 1; only states 1 and 2 trigger an
            // update, and other states are ignored.
            switch (intent.getIntExtra("state", 1)) {
            case 1:
            case 2:
                this.followingRequested = true;
                updateFollowingButton();
                break;
            }
        }
        if (getConnectionUri().toString().equals(dataUri)) {
            switch (intent.getIntExtra("state", 1)) {
            case 1:
            case 2:
                this.connectionRequested = true;
                updateInvitations();
                break;
            }
        }
        // Returns false whatever the superclass returned.
        return false;
    }
    
    @Override
    public void setActionsEnabled(boolean enabled) {
    	// The refreshes are skipped on the user's own profile, where the network buttons are
    	// hidden anyway.
    	if(!getEntryId().equals(AccountManager2.getActiveAccount().getUserId())) {
        // Passes 2 with the connection URI and 0 with the following base URI, together with the
        // enabled flag.
        requestRefresh(getConnectionUri(), 2, enabled);
        requestRefresh(FollowingProvider.profilesUri, 0, enabled);
    	}
        super.setActionsEnabled(enabled);
    }
    
    

    
    ///////////////////Follow and Unfollow Handling//////////////////////////////
    private View.OnClickListener createFollowClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the follow as user-initiated before starting the transaction. The view is
                // made unclickable so a second tap cannot start a second transaction.
                followingInitiated = true;
                v.setClickable(false);
                EditService.startTransaction(getActivity(), isFollowing ? UnfollowResource.class : FollowProfileTask.class,
                        Uri.withAppendedPath(FollowingProvider.profilesUri, getEntryId()).toString());
            }
        };
    }
    ///////////////////Follow and Unfollow Handling//////////////////////////////

    
    ///////////////////Invitation Accept/Reject Handling//////////////////////////////
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Calls buildFavoriteItem again for each extra and casts the result to Profile. After
            // starting the form, it hides the invite button.
            if(buildFavoriteItem()!=null)
            {
            	Intent intent = new Intent(getActivity(), InviteToNetworkForm.class);
            	intent.putExtra("userTitle", buildFavoriteItem().getTitle().getText());
            	intent.putExtra("userJobTitle", ((Profile)buildFavoriteItem()).getJobTitle());
            	String userId = buildFavoriteItem().getId();
                intent.putExtra("userId", userId);
                startActivity(intent);
                v.setVisibility(View.GONE);
            }
            
        }
    };

    
    /**
     * Wraps the accept and ignore tasks so each runs as an edit transaction on the connection URI.
     */
    private View.OnClickListener createEditClickListener(final Class<? extends EditTransaction> actionClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditService.startTransactionForUri(getActivity(), actionClass, getConnectionUri());
            }
        };
    }

    ///////////////////Invitation Accept/Reject Handling//////////////////////////////

    
    private Uri getFollowingUri() {
        return Uri.withAppendedPath(FollowingProvider.profilesUri, getEntryId());
    }
    
    private Uri getConnectionUri() {
        // Builds connectionsUri/<active user id>/<entry id>, a URI for the link between the
        // signed-in user and this profile. handleRefreshBroadcast matches this exact string.
        return Uri.withAppendedPath(Uri.withAppendedPath(ProfilesProvider.connectionsUri, AccountManager2.getActiveAccount().getUserId()), getEntryId());
    }
    
  
    
    @Override
    protected String getPageTitle() {
        // Falls back to the superclass title until onEntryChanged has stored a profile.
        return displayedProfile != null ? ProfileHelper.getDisplayName(displayedProfile) : super.getPageTitle();
    }

    @Override
    public String getTitle3() {
        // Joins the given name, a space and the localized word for profile.
        return displayedProfile != null ? displayedProfile.getGivenName() + " " + getString(R.string.profile) : super.getTitle3();
    }
    
}

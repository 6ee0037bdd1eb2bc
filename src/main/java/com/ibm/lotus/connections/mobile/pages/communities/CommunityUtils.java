/*
 * Static helpers shared by the community pages. They bind a community row view, load community
 * images with a placeholder through BitmapCache2, and open a community screen. Read helpers query
 * CommunitiesProvider through the ContentResolver for application instances, the active user's
 * member role, the community type, title and library permissions, and the community view. Each of
 * them closes its cursor in a finally block and returns null or an empty value when there is no
 * row. Role and permission checks build on those reads. Members are added by starting a
 * CommunityMemberTask through EditService, and createCommunity only builds an unsaved model.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.communities.model.CommunityView;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.members.PersonRole;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityMemberTask;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;

public class CommunityUtils
{
	/**
	 * Maps a visibility code to a label: "public" gives visibility_public, "publicInviteOnly"
	 * gives visibility_moderated and "private" gives visibility_restricted. Any other value,
	 * including null, returns null.
	 */
	public static CharSequence getVisibilityLabel(String visibility, Resources resources) {
        if ("public".equals(visibility)) {
            return resources.getText(R.string.visibility_public);
        } else if ("publicInviteOnly".equals(visibility)) {
            return resources.getText(R.string.visibility_moderated);
        } else if ("private".equals(visibility)) {
            return resources.getText(R.string.visibility_restricted);
        }
        return null;
    }
	
	public static void bindCommunityView(StorableModelObject obj, View target)
	{
		Community community = (Community) obj;

		TextView itemTitle = (TextView) target.findViewById(R.id.itemTitle);
		itemTitle.setText(community.getTitle().getText());

		TextView content = (TextView) target.findViewById(R.id.itemContent);
		// Fills the updated_by string with the contributor's name as formatted by the UI config.
		content.setText(target.getResources().getString(R.string.updated_by, ConnectionsApplication.getUiConfig().formatDisplayName(community.getContributor().getName())));

		StringBuilder sb = new StringBuilder();
		// Only non-public communities get a visibility prefix. For example, type "private"
		// produces the restricted label, then " | ", then the relative updated date; a public
		// community shows just the date.
		if (!"public".equals(community.getCommunityType()))
		{
			sb.append(getVisibilityLabel(community.getCommunityType(), target.getResources()));
			sb.append(" | ");
		}
		sb.append(TextFormatUtils.formatRelativeDate(target.getContext(), community.getUpdatedAsDate().getTime()));

		TextView itemTime = (TextView) target.findViewById(R.id.itemTime);
		itemTime.setText(sb.toString());

		// Loads the icon without a click action, through the two-argument loadImage.
		CommunityUtils.loadImage((ImageView) target.findViewById(R.id.itemIcon), community);

		View external = target.findViewById(R.id.is_external);
		// The null check comes first, so a missing isExternal flag hides the external marker
		// instead of being converted.
		external.setVisibility((community.getIsExternal() != null && community.getIsExternalAsBoolean()) ? View.VISIBLE
				: View.GONE);
	}
	
	
	/**
	 * Every loadImage overload ends in the five-argument String version; the shorter ones default
	 * openOnClick to false and create a new ImageDisplayListener.
	 */
	public static void loadImage(ImageView imageView, final Community fav)
	{
		loadImage(imageView, fav, false);
	}

	public static void loadImage(ImageView imageView, final Community fav, boolean openOnClick)
	{
		loadImage(imageView, fav, openOnClick, new ImageDisplayListener());
	}

	public static void loadImage(ImageView imageView, final Community fav, boolean openOnClick,
			final ImageDisplayListener imageDisplayListener)
	{
		// Takes the id and image link from the community, so fav must not be null.
		loadImage(imageView, fav.getId(), fav.getImageLink(), openOnClick, imageDisplayListener);
	}
	
	public static void loadImage(ImageView imageView, final String communityId, final String imageLink, boolean openOnClick)
	{
        loadImage(imageView, communityId, imageLink, openOnClick, new ImageDisplayListener());
    }
	
	/**
	 * Does nothing when imageView is null.
	 */
	public static void loadImage(ImageView imageView, final String communityId, final String imageLink, boolean openOnClick,
            final ImageDisplayListener imageDisplayListener)
    {
        if (imageView != null)
        {
            // The placeholder is set and the view tag cleared before the new request, so the view
            // does not keep showing an earlier community's image.
            imageView.setImageDrawable(new PlaceholderDrawable(R.drawable.item_community));
            
            BitmapCache2.clearViewTag(imageView);
            // A stored image link is preferred and made absolute for the communities service; only
            // an empty link falls back to the image service URL built from the community id.
            String imageUrl = !TextUtils.isEmpty(imageLink) ? ServerConfig.getCurrentInstance().buildUrlWithScheme("communities", imageLink) : 
                CommunityUtils.getImageUrl(communityId);
            
            // The image is requested as a square of 84 dp, converted to pixels for this view.
            int size = ViewUtils.dpToPx(imageView, 84.0f);
            BitmapCache2.display(imageView.getContext(), imageUrl, imageView, imageDisplayListener, size, size);
            // When openOnClick is false, the view's existing click listener is left as it is.
            if (openOnClick)
            {
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCommunity(v.getContext(), communityId);
                    }
                });
            }
        }
    }

	/**
	 * For example, id "c1" gives buildServiceUrl("/service/html/image?communityUuid=c1",
	 * "communities"); the id is concatenated as given.
	 */
	public static String getImageUrl(String communityId)
	{
		return ServerConfig.getCurrentInstance().buildServiceUrl("/service/html/image?communityUuid=" + communityId,
				"communities");
	}

	/**
	 * The intent comes from CommunityIntentResolver and is started from the given context.
	 */
	public static void openCommunity(Context context, String communityId) {
		context.startActivity(CommunityIntentResolver.communityIntent(context, communityId));
	}

    /**
     * Same click behaviour as loadImage with openOnClick, for callers that load the image some
     * other way.
     */
    public static void setOpenOnClick(ImageView imageView, final String communityId)
    {
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCommunity(v.getContext(), communityId);
            }
        });
    }
    
    /**
     * Finds the application instance of one widget definition in a community. It matches DEFIDREF
     * with a bound argument and returns INSTANCEID from the first matching row, or null when none
     * matches.
     */
    public static String getInstanceIdByDefId(Context context, String communityId, String defId)
    {
        String instanceId = null;
        Cursor cursor = null;
        try
        {
            Uri appluri = CommunitiesProvider.communityApplicationsUri.buildUpon().appendPath(communityId).build();
            String where = "DEFIDREF=?";
            String[] args = new String[] {defId};
            cursor = context.getContentResolver().query(appluri, null, where, args, null);
            if (cursor.moveToFirst())
            {
                instanceId = cursor.getString(cursor.getColumnIndex("INSTANCEID"));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return instanceId;
    }
    
    
    /**
     * Reads the whole first application row whose INSTANCEID matches into a new WidgetInstance;
     * returns null when no row matches.
     */
    public static WidgetInstance getWidgetInstance(Context context, String communityId, String instanceId)
    {
        WidgetInstance widget = null;
        Cursor cursor = null;
        try
        {
            Uri appluri = CommunitiesProvider.communityApplicationsUri.buildUpon().appendPath(communityId).build();
            String where = "INSTANCEID=?";
            String[] args = new String[] {instanceId};
            cursor = context.getContentResolver().query(appluri, null, where, args, null);
            if (cursor.moveToFirst())
            {
                widget = new WidgetInstance();
                widget.read(cursor);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return widget;
    }
    
    /**
     * Looks up the active account's membership row at communityMembersUri/communityId/userId and
     * returns its role, or null when there is no row.
     */
    public static String getMemberRole(Context context, String communityId) {
        String role = null;
        
        Uri communityMemberUri = CommunitiesProvider.communityMembersUri;
        Uri uri = Uri.withAppendedPath(communityMemberUri, communityId);
        uri = Uri.withAppendedPath(uri, AccountManager2.getActiveAccount().getUserId());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            
            if(cursor.moveToFirst()){
                Member member = new Member();
                member.read(cursor);
                role = member.getRole();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return role;
    }
    
	public static String getCommunityType(Context context, String communityId) {
		String communityType = null;

		Uri uri = CommunitiesProvider.getCommunityUri(communityId);
		// A single-column projection, so getString(0) below reads COMMUNITYTYPE.
		String[] projection = new String[] { "COMMUNITYTYPE" };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				communityType = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return communityType;
	}

	public static String getCommunityTitle(Context context, String communityId) {
		String communityTitle = null;

		Uri uri = CommunitiesProvider.getCommunityUri(communityId);
		// A single-column projection, so getString(0) below reads TITLE_TEXT.
		String[] projection = new String[] { "TITLE_TEXT" };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				communityTitle = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return communityTitle;
	}
	
	/**
	 * Returns the USERPERMISSIONS text of the first library-permissions row, or "" when there is
	 * none; the finally block closes the cursor even on these early returns.
	 */
	public static String getUserPermissions(Context context, String communityId) {
		Uri uri = CommunitiesProvider.getCommunityLibraryPermissionsUri(communityId);
        Cursor c = context.getContentResolver().query(uri, new String[] {"USERPERMISSIONS"}, null, null, null);
        try {
            if(c.moveToFirst()) {
               return c.getString(0);
            } else {
                return "";
            }
        } finally {
            if(c != null){
                c.close();
            }
        }
    }
	
    /**
     * Each call does a fresh provider query for the role; a null role makes it false.
     */
    public static boolean isMemberOrOwner(Context context, String communityId) {
        String role = getMemberRole(context, communityId );
        return isOwnerRole(role) || isMemberRole(role);
    }
    
	public static boolean isOwner(Context context, String communityId) {
		String role = getMemberRole(context, communityId );
		return isOwnerRole(role);
	}

	public static boolean hasEditContentPermission(Context context, String communityId) {
		return hasUserPermission(context, "EditContent", communityId);
	}
	
	/**
	 * A plain substring test on the permissions text. For example, "EditContent,Delete" with
	 * "EditContent" gives true, and null or "" gives false.
	 */
	public static boolean hasUserPermission(Context context, String permission, String communityId) {
		String permissions = getUserPermissions(context, communityId);
		
		if(TextUtils.isEmpty(permissions)) {
			return false;
		} else {
			return permissions.contains(permission);
		}
		
	}
	
	/**
	 * Exact, case-sensitive match; null gives false. The same holds for isOwnerRole and
	 * isGroupRole.
	 */
	public static boolean isMemberRole(String role) {
		return "member".equals(role);
	}
	
	public static boolean isOwnerRole(String role) {
        return "owner".equals(role);
    }
	
	public static boolean isGroupRole(String type) {
		return "group".equals(type);
	}

	/**
	 * Replaces "member" and "owner" with localized labels; any other role, including null, is
	 * returned unchanged.
	 */
	public static String getRoleLabel(Context context, Member member)
	{
		String role = member.getRole();
		if (CommunityUtils.isMemberRole(role))
        {
            role = context.getString(R.string.member);
        }
        else if (CommunityUtils.isOwnerRole(role))
        {
            role = context.getString(R.string.owner);
        }

		return role;
	}
	
	/**
	 * Converts picked people into Member models and adds them through addMembers. A null or empty
	 * array does nothing.
	 */
	public static void addMembersFromPeople(Context context, Uri communityUri, PersonRole... people) {
		if (people != null && people.length != 0) { 
			List<Member> members = new ArrayList<Member>();

			// For each person: the title text is the user name, the id is the last segment of the
			// user id, role 0 becomes "member" and any other number becomes "owner", and the
			// community id is the last path segment of communityUri.
			for (PersonRole peopleRole : people) {
				Member cm = new Member();
				
				TypeAheadPerson person = peopleRole.getPerson(); 
				Text t = new Text();
				t.setType("text");
				t.setText(person.getUserName());
				cm.setId(ProfileHelper.extractLastSegment(person.getUserId()));
				// Member role is either "member" or "owner"

				cm.setRole(peopleRole.getRole() == 0 ? "member" : "owner");
				cm.setTitle(t);
				cm.setCommunityId(communityUri.getLastPathSegment());
				
				members.add(cm);
			}
			CommunityUtils.addMembers(context, communityUri, members.toArray(new Member[members.size()]));
		}
	}

	/**
	 * Starts one CommunityMemberTask per member, targeted at communityUri/memberId; a null or
	 * empty array returns at once.
	 */
	public static void addMembers(Context context, Uri communityUri, Member... members) {
	    if (members == null || members.length == 0) {
	        return;
	    }
	    
		for (Member member : members) {
			ServerConfig config = ServerConfig.getCurrentInstance();
			String memberId = null;
			// In a LotusLive environment the member id is used as stored; otherwise only its last
			// segment is kept.
			if(config.isLotusLiveEnvironment()) {
				memberId = member.getId();
			} else {
				memberId = ProfileHelper.extractLastSegment(member.getId());
			}
			
			EditService.startTransactionService(context, CommunityMemberTask.class, (Uri.withAppendedPath(communityUri, memberId)).toString(), member);
		}
	}
	
	/**
	 * Reports through the callback whether member actions should be shown. If the locally stored
	 * role already qualifies (owner only when checkOwnerOnly is true, member or owner otherwise),
	 * the callback gets true at once, synchronously. If not, a loader on the community view URI
	 * supplies the answer, and an intent is started for that same URI with forceRefresh passed
	 * through.
	 */
	public static void checkShowMemberActions(final Context context, LoaderManager loaderManager, final String communityId, final ResultCallback<Boolean> callback, boolean forceRefresh, boolean checkOwnerOnly)
	{
		if ((checkOwnerOnly && isOwner(context, communityId)) || (!checkOwnerOnly && isMemberOrOwner(context, communityId)))
		{
			callback.onResult(true);
		}
		else
		{

			// initLoader reuses an existing loader with this fixed id, and the callback can run
			// again each time the loader delivers a new cursor.
			loaderManager.initLoader(R.id.communityfiles_community_view_loader, null, new LoaderManager.LoaderCallbacks<Cursor>()
			{
				@Override
				public void onLoaderReset(Loader<Cursor> loader)
				{
				}

				public void onLoadFinished(Loader loader, Cursor data)
				{
					onCursorLoaded(loader, data);
				}

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args)
				{
					Uri uri = CommunitiesProvider.getCommunityViewUri(communityId);
					return new CursorLoader(context, uri, null, null, null, null);
				}

				public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
				{
					boolean showMemberActions = false;
					// A null or empty cursor reports false.
					if (cursor != null && cursor.moveToFirst())
					{
						CommunityView community = new CommunityView();
						community.read(cursor);
						// Boolean.TRUE.equals makes a null flag count as false.
						showMemberActions = Boolean.TRUE.equals(community.getShowMemberActionsAsBoolean());
					}

					callback.onResult(showMemberActions);
				}
			});

			// Started after the loader is registered; the loader watches the same community view
			// URI.
			IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
			Intent intent = builder.createIntent(context, CommunitiesProvider.getCommunityViewUri(communityId),
					2, forceRefresh);
			builder.startIntent(context, intent);
		}
	}
	
	/**
	 * True only when a community view row exists and its SHOWMEMBERACTIONS column is not null,
	 * whatever its value; a null cursor or no row gives false.
	 */
	public static boolean hasShowMemberActionsFor(Context context, String communityUuid) {
		
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
 
        try {
            Uri uri = CommunitiesProvider.getCommunityViewUri(communityUuid);
            cursor = cr.query(uri, 
                    null, null, null, null);
 
            if (cursor == null) { return false;}
            if (!cursor.moveToFirst()) { return false; }
            
            int column = cursor.getColumnIndex("SHOWMEMBERACTIONS");
            return !cursor.isNull(column);
            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }	
	}
	
	public static Community readCommunity(Context context, Uri communityUri) {
	    Community community = null;
	    ContentResolver resolver = context.getContentResolver();
	    // Matches HANDLE against the URI's last path segment, e.g. ".../xyz" queries with
	    // HANDLE=xyz; returns null when there is no row.
	    Cursor cursor = resolver.query(communityUri, null, "HANDLE=?", new String[] {communityUri.getLastPathSegment()}, null);
	    try {
	        if(cursor.moveToFirst()){
	            community = new Community();
	            community.read(cursor);
	        }
	    } finally {
	        if(cursor != null){
	            cursor.close();
	        }
	    }
	    return community;
	}
	
	/**
	 * Builds an unsaved Community in memory with a Text title, the given type and the description
	 * as EncryptedText content; nothing is written to the provider.
	 */
	public static Community createCommunity(String communityName, String communityDescription, String communityType) {
	    Community community = new Community();

        final Text title = new Text();
        title.setText(communityName);
        community.setTitle(title);
        community.setCommunityType(communityType);

        final EncryptedText communityDescText = new EncryptedText();
        communityDescText.setTextAsString(communityDescription);
        community.setContent(communityDescText);
	    return community;
	}

	/**
	 * Collects INSTANCEID from every application row of the community, in cursor order.
	 */
	public static String[] getWidgetInstanceIds(Context context, String communityUuid) {
		Uri uri = CommunitiesProvider.communityApplicationsUri.buildUpon().appendPath(communityUuid).build();
		String[] projection = new String[] { "INSTANCEID" };
		
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		String[] results = null;
		try {
			// With no rows the method returns null, not an empty array.
			if(cursor.moveToFirst()) {
				List<String> cids = new ArrayList<String>();
				
				do{
					cids.add(cursor.getString(0));
				}while(cursor.moveToNext());
				
				results = cids.toArray(new String[0]);
			}
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return results;
	} 
}

/*
 * Maps content URIs under the communities authority onto per-account SQLite tables, WHERE clauses
 * and bound arguments for the DataProvider base class. Each override first turns the URI into an
 * integer code with the shared static uriMatcher, then answers from that code. getTable or
 * getWriteTable picks the table, getIdSelection or getSelection builds a clause with ?
 * placeholders, and getIdArgs fills them from path segments in the same order. On insert, markRow
 * stamps flag and key columns taken from the URI. For the other-persons and content families,
 * bulkInsertInternal writes community rows first and then link rows. Static helpers at the end
 * build the URIs callers pass in.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmService;
import com.ibm.lotus.connections.mobile.communities.model.CommunityLink;
import com.ibm.lotus.connections.mobile.db.CommunitySchemaUpgrade;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.StreamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every hook switches on uriMatcher.match, so a new URI pattern needs a case in each hook that
 * should treat it differently from the DataProvider default.
 */
public class CommunitiesProvider extends DataProvider {
	private static final String	COPYRIGHT				= "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Every URI constant and matcher pattern below is built on this one authority, so they stay
	 * consistent.
	 */
	public static final String	authority				= ProviderAuthorities.communitiesAuthority;

	/**
	 * Base collection URIs; the static helpers at the end append id segments to them to address
	 * one community, event, member or link.
	 */
	public static final Uri		communitiesUri			= Uri.parse("content://" + authority + "/communities");
	public static final Uri		communitiesMyUri			= Uri.parse("content://" + authority + "/communitiesMy");
	public static final Uri		communitiesRecentUri		= Uri.parse("content://" + authority + "/communitiesRecent");
	public static final Uri		communitiesIOwnUri		= Uri.parse("content://" + authority + "/communitiesIOwn");
	public static final Uri		communitiesPublicUri	= Uri.parse("content://" + authority + "/communitiesPublic");
	public static final Uri		communityApplicationsUri	= Uri.parse("content://" + authority + "/communityApplications");
	public static final Uri		aboutUri					= Uri.parse("content://" + authority + "/about");
	public static final Uri		communityMembersUri		= Uri.parse("content://" + authority + "/communityMembers");
	public static final Uri		filesUri					= Uri.parse("content://" + authority + "/files");
	public static final Uri		subCommunitiesUri		= Uri.parse("content://" + authority + "/subCommunities");
	public static final Uri		feedsUri					= Uri.parse("content://" + authority + "/feeds");
	public static final Uri		eventsUri				= Uri.parse("content://" + authority + "/events");
	public static final Uri		eventsAttendingUri		= Uri.parse("content://" + authority + "/eventsAttending");
	public static final Uri		eventsFollowingUri		= Uri.parse("content://" + authority + "/eventsFollowing");
	public static final Uri		eventCommentsUri		= Uri.parse("content://" + authority + "/eventComments");
	public static final Uri		eventAttendeesUri		= Uri.parse("content://" + authority + "/eventAttendees");
	public static final Uri		eventPastNotificationsUri	= Uri.parse("content://" + authority + "/eventPastNotifications");
	public static final Uri		communityLibraryPermissionsUri	= Uri.parse("content://" + authority + "/communityLibraryPermissions");
	public static final Uri communityViewUri   = Uri.parse("content://" + authority + "/communityView");
	public static final Uri communityByHandleUri   = Uri.parse("content://" + authority + "/communityByHandle");


	public static final Uri otherPersonsCommunitiesUri = Uri.parse("content://" + authority + "/otherPersonsCommunities");
	public static final Uri contentCommunitiesUri = Uri.parse("content://" + authority + "/contentCommunities");

	// The names the pages ask for, joined to the URIs above.
	public static final Uri CONTENT_URI = communitiesUri;
	/**
	 * These aliases are the same Uri objects as the fields they copy, so they match to the same
	 * codes.
	 */
	public static final Uri ALL_COMMUNITIES_URI = communitiesUri;
	public static final Uri MY_COMMUNITIES_URI = communitiesMyUri;
	public static final Uri COMMUNITY_APPLICATIONS_URI = communityApplicationsUri;
	public static final Uri libraryPermissionsUri = communityLibraryPermissionsUri;
	
	
	/**
	 * -1 is the code match returns for any unregistered URI; getTable throws on it, while the
	 * other hooks fall through to the base-class defaults.
	 */
	public static final UriMatcher	uriMatcher				= new UriMatcher(-1);
	static {
		// A * matches exactly one path segment, so "communities/a" gets code 1 but
		// "communities/a/b" is unregistered and gets -1.
		uriMatcher.addURI(authority, "communities", 0);
		uriMatcher.addURI(authority, "communities/*", 1);
		uriMatcher.addURI(authority, "communitiesMy", 2);
		uriMatcher.addURI(authority, "communitiesMy/*", 3);
		uriMatcher.addURI(authority, "communitiesIOwn", 4);
		uriMatcher.addURI(authority, "communitiesIOwn/*", 5);
		uriMatcher.addURI(authority, "communitiesPublic", 8);
		uriMatcher.addURI(authority, "communitiesPublic/*", 9);
		// The codes are only keys: this collection pattern uses 29 while its deeper forms use 10
		// and 11.
		uriMatcher.addURI(authority, "communityApplications", 29);
		uriMatcher.addURI(authority, "communityApplications/*", 10);
		uriMatcher.addURI(authority, "communityApplications/*/*", 11);
		// communityMembers has no bare pattern, so communityMembersUri by itself matches -1 and
		// getTable throws for it.
		uriMatcher.addURI(authority, "communityMembers/*", 12);
		uriMatcher.addURI(authority, "communityMembers/*/*", 13);
		uriMatcher.addURI(authority, "subCommunities/*", 14);
		uriMatcher.addURI(authority, "subCommunities/*/*", 15);
		uriMatcher.addURI(authority, "feeds/*", 16);
		uriMatcher.addURI(authority, "feeds/*/*", 17);
		uriMatcher.addURI(authority, "events", 18);
		uriMatcher.addURI(authority, "events/*", 19);
		uriMatcher.addURI(authority, "events/*/*", 20);
		uriMatcher.addURI(authority, "eventComments/*", 21);
		uriMatcher.addURI(authority, "eventComments/*/*", 22);
		uriMatcher.addURI(authority, "eventAttendees/*/*", 23);
		uriMatcher.addURI(authority, "eventAttendees/*/*/*", 24);
		// The one- and two-segment forms share code 25, and likewise 26 below, so every hook
		// treats them alike; getIdArgs binds only the last segment for either depth.
		uriMatcher.addURI(authority, "eventsAttending/*", 25);
		uriMatcher.addURI(authority, "eventsAttending/*/*", 25);
		uriMatcher.addURI(authority, "eventsFollowing/*", 26);
		uriMatcher.addURI(authority, "eventsFollowing/*/*", 26);
		// No id segment here; the selection for code 27 is a fixed clause with no placeholders.
		uriMatcher.addURI(authority, "eventPastNotifications", 27);
		uriMatcher.addURI(authority, "communitiesRecent", 28);
		uriMatcher.addURI(authority, "communityLibraryPermissions/*", 30);
		uriMatcher.addURI(authority, "communityView/*", 31);
		uriMatcher.addURI(authority, "communityByHandle/*", 32);
		
		
		// These four codes read from a join but write to the link table; see getTable and
		// getWriteTable.
		uriMatcher.addURI(authority, "otherPersonsCommunities/*", 33);
		uriMatcher.addURI(authority, "otherPersonsCommunities/*/*", 34);
		uriMatcher.addURI(authority, "contentCommunities/*", 35);
		uriMatcher.addURI(authority, "contentCommunities/*/*", 36);
	}

	public static UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	@Override
	protected String getTable(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 28:
		case 8:
		case 9:
			return getAccountTable("communities", uri);
		case 29: // COMMUNITY_APPS_TYPE1
		case 10:
		case 11:
			return getAccountTable("communityApplications", uri);
		case 12: // COMMUNITY_MEMBERS_TYPE1
		case 13:
			return getAccountTable("communityMembers", uri);
		case 16: // COMMUNITY_FEEDS_TYPE1
		case 17:
			return getAccountTable("externalFeeds", uri);
		case 14: // COMMUNITY_SUB_COMMUNITIES_TYPE1
		case 15:
			return getAccountTable("communities", uri);
		case 18: // EVENTS_TYPE1
		case 19:
		case 20:
			return getAccountTable("events", uri);
		case 21: // EVENT_COMMENTS_TYPE1
		case 22:
			return getAccountTable("eventComments", uri);
		case 23: // EVENT_ATTENDEES_TYPE1
		case 24:
			return getAccountTable("eventAttendees", uri);
		case 25: // EVENTS_ATTENDING_TYPE1
		case 26: // EVENTS_FOLLOWING_TYPE1
			return getAccountTable("events", uri);
		case 27: // EVENT_PAST_NOTIFICATIONS_TYPE1
			return getAccountTable("events", uri);
		case 30: // COMMUNITY_LIB_PERMS_TYPE1
			return getAccountTable("communityLibraryPermissions", uri);
		case 31: // COMMUNIY_VIEW_TYPE1
			return getAccountTable("communityView", uri);
		case 32: // COMMUNITY_BY_HANDLE_TYPE1
			return getAccountTable("communities", uri);
		case 33: // OTHER_PERSONS_COMMUNITIES
		case 34:
		case 35: // CONTENT_COMMUNITIES
		case 36:
			// Reads come from a join of the communities table with
			// CommunitySchemaUpgrade.inCommonTable on the ID and TARGETID columns, so one row
			// carries both community fields and link flags.
			return joinAccountTables("communities", CommunitySchemaUpgrade.inCommonTable, "ID", "TARGETID", uri);
		}
		// Reached for -1 and for any code not listed above.
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
	
	@Override
	protected String getWriteTable(Uri uri) {
		switch(uriMatcher.match(uri)){
		case 33: // OTHER_PERSONS_COMMUNITIES
		case 34:
		case 35: // CONTENT_COMMUNITIES
		case 36:
			return getAccountTable(CommunitySchemaUpgrade.inCommonTable, uri);
		default:
			return super.getWriteTable(uri);
		}
	}
	
	@Override
	protected String getIdSelection(Uri uri) {
		int index = uriMatcher.match(uri);
		switch (index) {
		case 10: // COMMUNITY_APPS_TYPE1
			return new StringBuilder().append("COMMUNITYID").append("=?").toString();
		case 11:
			return new StringBuilder().append("COMMUNITYID").append("=?").append(" and ").append("INSTANCEID").append("=?").toString();
		case 12: // COMMUNITY_MEMBERS_TYPE1
			return new StringBuilder().append("COMMUNITYID").append("=?").toString();
		case 13:
			return new StringBuilder().append("COMMUNITYID").append("=?").append(" and ").append("ID").append("=?").toString();
		case 14: // COMMUNITY_SUB_COMMUNITIES_TYPE1
			return new StringBuilder().append("PARENTCOMMUNITY").append("=?").toString();
		case 19: // EVENTS_TYPE1
			// Keeps only rows carrying the ISALL marker, the column getMarkerColumn names for
			// codes 18 and 19.
			return new StringBuilder().append("COMMUNITYUUID").append("=?").append(" and ").append("ISALL").append(" NOT NULL").toString();
		case 20:
			return new StringBuilder().append("COMMUNITYUUID").append("=?").append(" and ").append("INSTANCEUUID").append("=?").toString();
		case 21: // EVENT_COMMENTS_TYPE1
			return new StringBuilder().append("EVENTID").append("=?").toString();
		case 23:
			return new StringBuilder().append("COMMUNITYUUID").append("=?").append(" and ").append("EVENTID").append("=?").toString();
		case 22:
			return new StringBuilder().append("EVENTID").append("=?").append(" and ").append("ID").append("=?").toString();
		case 24:
			return new StringBuilder().append("COMMUNITYUUID").append("=?").append(" and ").append("EVENTID").append("=?").append(" and ").append("ID").append("=?").toString();
		case 25: // EVENTS_ATTENDING_TYPE1
		case 26: // EVENTS_FOLLOWING_TYPE1
			// The marker chosen here is the same one getMarkerColumn returns for 25 and 26, so
			// rows written through a list are the ones read back through it.
			return new StringBuilder().append("COMMUNITYUUID").append("=?").append(" and ").append(index == 25 ? "ISATTENDING" : "ISFOLLOWING").append(" NOT NULL").toString();
		case 27:
			// Binds no arguments; getIdArgs falls to the base class for code 27.
			return new StringBuilder().append("APPALARMNOTIFIED").append("=1").append(" and ").append("APPALARMNOTIFYCLEARED").append(" is null").toString();
		case 29: // COMMUNITY_APPS_TYPE1
			return super.getIdSelection(uri);
		case 8:
			// Codes 8, 2 and 4 read the flag that markRow sets to true when rows are written
			// through the same URI.
			return new StringBuilder().append("ISPUBLIC").append(" NOT NULL").toString();
		case 2:
			return new StringBuilder().append("ISMEMBER").append(" NOT NULL").toString();
		case 4:
			return new StringBuilder().append("ISOWNER").append(" NOT NULL").toString();
		case 28: 
		{
				StringBuilder builder = new StringBuilder();
				builder.append("VIEWED").append(" NOT NULL ");
				// The server configuration is read on every call, so when it allows neither public
				// nor organization communities the recent list drops rows marked ISPUBLIC from the
				// next query on.
				if(!ServerConfig.getCurrentInstance().isPublicCommunitiesAllowed() && !ServerConfig.getCurrentInstance().isOrganizationCommunitiesAllowed()) {
					builder.append(" AND ").append("ISPUBLIC").append(" IS NULL ");
				}
				return builder.toString();
		}
		case 0: // COMMUNITIES_TYPE1
			return super.getIdSelection(uri);
		case 30: // COMMUNITY_LIB_PERMS_TYPE1
			return new StringBuilder().append("COMMUNITYID").append("=?").toString();
		case 31:
			return new StringBuilder().append("COMMUNITYID").append("=?").toString();
		case 33: // OTHER_PERSONS_COMMUNITIES
			// The single placeholder gets the last path segment from getIdArgs; ISCOMMON is set by
			// markRow for code 33.
			return "SOURCEID=? and ISCOMMON=1";
		case 35: // CONTENT_COMMUNITIES
			return "SOURCEID=? and ISCONTENT=1";
		}

		return super.getIdSelection(uri);
	}

	@Override
	protected String getSelection(Uri uri) {
		switch (uriMatcher.match(uri)) {
		// Item forms add the target id; getIdArgs binds the last two segments in source, target
		// order.
		case 34: // OTHER_PERSONS_COMMUNITIES
		case 36: // CONTENT_COMMUNITIES
		{
			StringBuilder builder = new StringBuilder();
			builder.append("SOURCEID").append("=?");
			builder.append(" and ");
			builder.append("TARGETID").append("=?");
			return builder.toString();
		}
		default:
			return super.getSelection(uri);
		}
	}
	@Override
	protected String[] getIdArgs(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 10:
		case 12:
		case 14:
		case 19:
		case 21:
		case 25:
		case 26:
		case 30:
		case 31:
		case 33: // OTHER_PERSONS_COMMUNITIES
		case 35: // CONTENT_COMMUNITIES
		{
			// Single-id codes bind the last segment. Example: getEventsUri("c1") builds events/c1,
			// code 19, args {"c1"}.
			return new String[] { uri.getLastPathSegment() };
		}
		case 11:
		case 13:
		case 20:
		case 22:
		case 23:
		case 34: // OTHER_PERSONS_COMMUNITIES
		case 36: // CONTENT_COMMUNITIES
		{
			List<String> pathSegments = uri.getPathSegments();
			// Two-id codes bind second-to-last then last, the order of the placeholders. Example:
			// events/c1/e1 gives {"c1", "e1"} for COMMUNITYUUID and INSTANCEUUID.
			return new String[] { pathSegments.get(pathSegments.size() - 2), pathSegments.get(pathSegments.size() - 1) };
		}
		case 24:
		{
			List<String> pathSegments = uri.getPathSegments();
			// Example: eventAttendees/a/b/c gives {a, b, c} for the three placeholders of code 24.
			return new String[] { pathSegments.get(pathSegments.size() - 3), pathSegments.get(pathSegments.size() - 2), pathSegments.get(pathSegments.size() - 1) };
		}
		default:
			return super.getIdArgs(uri);
		}
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
		case 3:
		case 5:
		case 9:
		case 11:
		case 13:
		case 15:
		case 17: // COMMUNITY_FEEDS_TYPE1
		case 20: // EVENTS_TYPE1
		case 22: // EVENT_COMMENTS_TYPE1
		case 24: // EVENT_ATTENDEES_TYPE1
		case 30: // COMMUNITY_LIB_PERMS_TYPE1
		case 31:
		case 34: // OTHER_PERSONS_COMMUNITIES
		case 36: // CONTENT_COMMUNITIES
			return true;
		}
		return false;
	}

	@Override
	public Uri getItemUri(Uri uri, ContentValues values) {
		switch (getUriMatcher().match(uri)) {
		case 10: // COMMUNITY_APPS_TYPE1
			return Uri.withAppendedPath(uri, values.getAsString("INSTANCEID"));
		case 33:
		case 35: // CONTENT_COMMUNITIES
			// Example: otherPersonsCommunities/p1 with TARGETID t1 gives
			// otherPersonsCommunities/p1/t1, code 34.
			return Uri.withAppendedPath(uri, values.getAsString("TARGETID"));
		case 32:
			return getCommunityByHandleUri(values.getAsString("HANDLE"));
		case 25: // EVENTS_ATTENDING_TYPE1					
		case 26: // EVENTS_FOLLOWING_TYPE1
		{
			// Attending and following rows are addressed by an events/{COMMUNITYUUID}/{ID} URI,
			// the shape of code 20, not under their own list path.
			Uri.Builder builder = eventsUri.buildUpon();
			builder.appendPath(values.getAsString("COMMUNITYUUID"));
			builder.appendPath(values.getAsString("ID"));
			return builder.build();
		}
		}
		return super.getItemUri(uri, values);
	}
	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);
		values.remove("ISMEMBER");
		values.remove("ISOWNER");
		values.remove("ISPUBLIC");

		switch (getUriMatcher().match(uri)) {
		case 2:
			values.put("ISMEMBER", true);
			break;
		case 4:
			values.put("ISOWNER", true);
			break;
		case 8:
			values.put("ISPUBLIC", true);
			break;
		case 10:
			// COMMUNITYID comes from the URI, so incoming values need not carry it and it matches
			// the COMMUNITYID=? selection for the same code.
			values.put("COMMUNITYID", uri.getLastPathSegment());
			break;
		case 12: // COMMUNITY_MEMBERS_TYPE1
			values.put("COMMUNITYID", uri.getLastPathSegment());
			break;
		case 33: // OTHER_PERSONS_COMMUNITIES
		{
			// The two link flags are exclusive per write: setting one removes the other, so this
			// write does not set the other family's flag.
			values.remove("ISCONTENT");
			values.put("ISCOMMON", true);
			break;
		}
		case 35: // CONTENT_COMMUNITIES
		{
			values.remove("ISCOMMON");
			values.put("ISCONTENT", true);
			break;
		}
		case 30: // COMMUNITY_LIB_PERMS_TYPE1
			values.put("COMMUNITYID", uri.getLastPathSegment());
			break;
		case 13: // COMMUNITY_MEMBERS_TYPE1
			List<String> pathSegments = uri.getPathSegments();
			// For code 13 the community id is the second-to-last segment; the last is the member
			// id.
			values.put("COMMUNITYID", pathSegments.get(pathSegments.size() - 2));
			break;
		}
		// Only a non-empty ROOTFEED is URL-decoded; an empty or null value is written unchanged.
		if (values.containsKey("ROOTFEED")) {
			String rootFeed = values.getAsString("ROOTFEED");
			if (!TextUtils.isEmpty(rootFeed)) {
				values.put("ROOTFEED", StreamUtils.urlDecode(rootFeed));
			}
		}
	}

	@Override
	protected void notifyChange(Uri uri, ContentValues values) {
		super.notifyChange(uri, values);
		switch (uriMatcher.match(uri)) {
		case 1:
			super.notifyChange(communitiesMyUri, (ContentValues) null);
			super.notifyChange(communitiesIOwnUri, (ContentValues) null);
			break;
		case 13:
			if (values != null) {
				List<String> pathSegments = uri.getPathSegments();
				super.notifyChange(Uri.withAppendedPath(Uri.withAppendedPath(communityMembersUri,
						pathSegments.get(pathSegments.size() - 2)), values.getAsString("ID")),
						(ContentValues) null);
			}
		}
	}

	@Override
	protected String getDeleteSelection(Uri uri) {
		// Starts from getSelection, not getIdSelection; codes 30 and 31 use the base-class delete
		// selection instead.
		String selection = getSelection(uri);
		switch (getUriMatcher().match(uri)) {
		case 30:
		case 31:
			return super.getDeleteSelection(uri);
		}
		// Example: a null selection and ?ACCESSED=1000 give "ACCESSED < 1000".
		return appendAccessedFilter(uri.getQueryParameter("ACCESSED"), selection);
	}

	/**
	 * The value is parsed as a long, so a non-numeric parameter throws NumberFormatException
	 * instead of reaching the clause. Example: "SOURCEID=? and TARGETID=?" with "1000" gives
	 * "SOURCEID=? and TARGETID=? and ACCESSED < 1000".
	 */
	private String appendAccessedFilter(String accessed, String selection) {
		if (!TextUtils.isEmpty(accessed)) {
			StringBuilder builder = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				builder.append(selection).append(" and ");
			}
			builder.append("ACCESSED").append(" < ").append(Long.parseLong(accessed));
			selection = builder.toString();
		}
		return selection;
	}

	@Override
	protected int bulkInsertInternal(Uri insertUri, ContentValues[] values, boolean useTransaction) {
		switch (getUriMatcher().match(insertUri)) {
		case 33:
		case 35: // CONTENT_COMMUNITIES
		{
			// Community rows go to the communities table first; the count from this step is
			// discarded and the method returns the link-insert count.
			super.bulkInsertInternal(communitiesUri, values, useTransaction);
			List<CommunityLink> rows = new ArrayList<CommunityLink>();
			for(ContentValues value : values){
				CommunityLink row = new CommunityLink();
				// The source id is the last segment of the insert URI and the target is each row's
				// ID, so every inserted community gets one link.
				row.setSourceId(insertUri.getLastPathSegment());
				row.setTargetId(value.getAsString("ID"));
				rows.add(row);
			}
			// The family URI is rebuilt from path segments only (index 0 is the family name), so
			// query parameters are dropped. Example: otherPersonsCommunities/p1 stays code 33, and
			// getWriteTable routes the links to the link table.
			Uri rawUri = getUriMatcher().match(insertUri) == 33 ? otherPersonsCommunitiesUri : contentCommunitiesUri;
			List<String> pathSegments = insertUri.getPathSegments();
			for (int i = 1; i < pathSegments.size(); ++i) {
				rawUri = Uri.withAppendedPath(rawUri, pathSegments.get(i));	
			}
			return super.bulkInsertInternal(rawUri, toContentValues(rows), useTransaction);
		}
		}
		
		return super.bulkInsertInternal(insertUri, values, useTransaction);
	}
	@Override
	protected String[] getNullColumns(Uri uri) {
		switch (getUriMatcher().match(uri)) {
		case 18: // EVENTS_TYPE1
		case 19:
		case 20:
		case 25: // EVENTS_ATTENDING_TYPE1
		case 26: // EVENTS_FOLLOWING_TYPE1
			return new String[] { 
					"ISALL", 
					"ISENTRY", 
					"ISATTENDING", 
					"ISFOLLOWING", };
		}
		return null;
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		switch (getUriMatcher().match(uri)) {
		case 18: // EVENTS_TYPE1
		case 19:
			return "ISALL";
		case 20:
			return "ISENTRY";
		case 25:
			return "ISATTENDING";
		case 26:
			return "ISFOLLOWING";
		}
		return null;
	}
	@Override
	protected void postBulkInsert(Uri uri, ContentValues[] values, boolean useTransaction) {
		switch(uriMatcher.match(uri)){
		case 19: // EVENTS_TYPE1
			Context context = ConnectionsApplication.getAppContext();
			context.startService(EventAlarmService.createIntent(context, 4));
			break;
		}
	}

	@Override
	protected int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean useTransaction) {
		switch (uriMatcher.match(uri)) {
		case 1: // COMMUNITIES_TYPE1
			if (values.size() == 1 && values.containsKey("VIEWED")) {
				return super.updateInternal(uri, values, selection, selectionArgs, false);
			}
		default:
			return super.updateInternal(uri, values, selection, selectionArgs, useTransaction);
		}
	}
	
	public static Uri getCommunityMembersUri(String communityId){
		// Builds communityMembers/{id}, code 12, whose markRow and selection use this segment as
		// COMMUNITYID.
		return Uri.withAppendedPath(communityMembersUri, communityId);
	}

	public static Uri getCommunityMembersUriForUser(String communityId, String userUuid){
		// A null user falls back to the active account's user id; both ids are appended as
		// already-encoded segments.
		if(userUuid == null) {
			userUuid = AccountManager2.getActiveAccount().getUserId();
		}			
		return communityMembersUri.buildUpon().appendEncodedPath(communityId).appendEncodedPath(userUuid).build();
	}

	public static Uri getCommunityViewUri(String communityId){
		return Uri.withAppendedPath(communityViewUri, communityId);
	}
	
	public static Uri getCommunityUri(String communityUuid){
		return Uri.withAppendedPath(communitiesUri, communityUuid);
	}
	
	public static Uri getEventsUri(String communityUuid){
		return Uri.withAppendedPath(eventsUri, communityUuid);
	}
	
	public static Uri getEventUri(String communityUuid, String eventInstanceId){
		// withAppendedPath appends the text as an encoded path, so the "/" makes two segments.
		// Example: ("c1", "e1") gives events/c1/e1, code 20.
		return Uri.withAppendedPath(eventsUri, communityUuid + "/" + eventInstanceId);
	}
	
	public static Uri getEventCommentsUri(String eventId){
		return Uri.withAppendedPath(eventCommentsUri, eventId);
	}
	
	public static Uri getEventCommentUri(String eventId, String commentId){
		return Uri.withAppendedPath(eventCommentsUri, eventId + "/" + commentId);
	}
	
	public static Uri getEventAttendeeUri(String eventId, String attendeeId){
		return Uri.withAppendedPath(eventAttendeesUri, eventId + "/" + attendeeId);
	}
	
	public static Uri getEventsAttendingUri(String communityUuid){
		return Uri.withAppendedPath(eventsAttendingUri, communityUuid);
	}
	
	public static Uri getEventsFollowingUri(String communityUuid){
		return Uri.withAppendedPath(eventsFollowingUri, communityUuid);
	}
	
	public static Uri getCommunityByHandleUri(String communityHandle){
		return Uri.withAppendedPath(communityByHandleUri, communityHandle);
	}
	
	/**
	 * @return communities recent uri to return first 10 entries of communities
	 */
	public static Uri getRecentCommunitiesUri() {
		// Matching ignores the query, so this URI still resolves to code 28.
		return communitiesRecentUri.buildUpon().appendQueryParameter("limit", "10").build();
	}

	public static Uri getCommunityLibraryPermissionsUri(String communityId){
		// Builds communityLibraryPermissions/{id}, code 30, whose selection and markRow use this
		// segment as COMMUNITYID.
		return Uri.withAppendedPath(communityLibraryPermissionsUri, communityId);
	}
}

/*
 * Maps content URIs under the profiles authority to integer match codes. From each code it picks
 * the account table or join a request reads, the table it writes, and the WHERE clause and
 * arguments it uses. Most overridden DataProvider hooks switch on the same code, so a pattern
 * added to the static matcher needs matching cases in getTable, getIdSelection and getIdArgs.
 * Network URIs read a join of connections and profiles, but writes and deletes for them go through
 * the connections table. Bulk inserts to connections-in-common and follower URIs store the profile
 * rows first, then one link row per profile.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.db.ProfilesSchema;
import com.ibm.lotus.connections.mobile.model.DatabaseLink;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;
import java.util.List;

public class ProfilesProvider extends DataProvider {

    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-S68, Copyright Northwind 2015    " +
            "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
            "GSA ADP Schedule Contract with Northwind.";

    public final static String  authority                = ProviderAuthorities.profilesAuthority;
    public final static Uri profilesUri                  = Uri.parse("content://" + authority + "/profiles");
    public final static Uri profilesTagsUri              = Uri.parse("content://" + authority + "/profilesTags");
    public final static Uri profilesByUidUri             = Uri.parse("content://" + authority + "/profilesByUid");
    /**
     * Upper-case aliases holding the same Uri objects as profilesUri and profilesByUidUri, so
     * either name can be used.
     */
    public final static Uri PROFILES_URI = profilesUri;
    public final static Uri PROFILES_BY_UID_URI = profilesByUidUri;
    public final static Uri profilesByKeyUri             = Uri.parse("content://" + authority + "/profilesByKey");
    public final static Uri profilesByEmailUri           = Uri.parse("content://" + authority + "/profilesByEmail");
    public final static Uri connectionsUri               = Uri.parse("content://" + authority + "/connections");
    public final static Uri networkUri                   = Uri.parse("content://" + authority + "/network");
    public final static Uri invitationsUri               = Uri.parse("content://" + authority + "/invitations");
    public final static Uri reportToChainUri             = Uri.parse("content://" + authority + "/reportToChain");
    public final static Uri sameManagerUri               = Uri.parse("content://" + authority + "/sameManager");
    public final static Uri peopleManagedUri             = Uri.parse("content://" + authority + "/peopleManaged");
    public final static Uri aboutMeUri                   = Uri.parse("content://" + authority + "/aboutMe");
    public final static Uri qrCodeUri                    = Uri.parse("content://" + authority + "/qrCode");
    public final static Uri photoUri                     = Uri.parse("content://" + authority + "/photo");
    public static final Uri businessCardUri              = Uri.parse("content://" + authority + "/businessCard");
    
    public static final Uri connectionsInCommonUri 		= Uri.parse("content://" + authority + "/connectionsInCommon");
    
    public static final Uri profilesFollowersUri         = Uri.parse("content://" + authority + "/profilesFollowers");

    /**
     * Each * matches exactly one path segment, and the codes are not in pattern order. A URI that
     * matches nothing yields UriMatcher.NO_MATCH, which falls to the default branch of getTable
     * and throws.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(authority, "profiles", 0);
        uriMatcher.addURI(authority, "profiles/*", 1);
        uriMatcher.addURI(authority, "profilesTags/*", 18);
        uriMatcher.addURI(authority, "profilesTags/*/*", 19);
        uriMatcher.addURI(authority, "profilesByUid/*", 14);
        uriMatcher.addURI(authority, "profilesByKey/*", 15);
        uriMatcher.addURI(authority, "profilesByEmail/*", 17);
        uriMatcher.addURI(authority, "network/*", 10);
        uriMatcher.addURI(authority, "network/*/*", 11);
        uriMatcher.addURI(authority, "invitations", 12);
        uriMatcher.addURI(authority, "invitations/*/*", 13); 
        uriMatcher.addURI(authority, "connections/*", 8);
        uriMatcher.addURI(authority, "connections/*/*", 9);
        uriMatcher.addURI(authority, "reportToChain/*", 2);
        uriMatcher.addURI(authority, "reportToChain/*/*", 3);
        uriMatcher.addURI(authority, "sameManager/*", 4);
        uriMatcher.addURI(authority, "sameManager/*/*", 5);
        uriMatcher.addURI(authority, "peopleManaged/*", 6);
        uriMatcher.addURI(authority, "peopleManaged/*/*", 7);
        uriMatcher.addURI(authority, "photo/*", 16);
        uriMatcher.addURI(authority, "connectionsInCommon/*/*", 21);
        uriMatcher.addURI(authority, "profilesFollowers/*", 22);
        uriMatcher.addURI(authority, "profilesFollowers/*/*", 23);
    	uriMatcher.addURI(authority, "businessCard/*", 20);

    }
    
    public static UriMatcher getUriMatcher() { return uriMatcher; }

    @Override
    protected String getTable(Uri uri) {
        int type = uriMatcher.match(uri);
        switch (type) {
            // For example, profiles/abc matches code 1 and reportToChain/abc matches code 2, and
            // both read the plain profiles account table; only the WHERE clause differs between
            // them.
            case 0:case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 14:case 15: case 17:
                return getAccountTable("profiles", uri);
                
            case 8:case 9:case 12:case 13:
                return getAccountTable("profilesConnections", uri);
                
            case 10:case 11:
                // Network codes read connections joined to profiles on TARGETID = ID, so each
                // connection row carries the target person's profile columns.
                return joinAccountTables("profilesConnections", "profiles", "TARGETID", "ID", uri);
                
            case 18:case 19:
            	return getAccountTable("profilesTags", uri); 
            	
            case 20:
            	return getAccountTable("businesscards", uri);            	
            	
            case 21: 
            	// Connections-in-common reads profiles joined to the in-common link table on ID =
            	// TARGETID.
            	return joinAccountTables("profiles", ProfilesSchema.profilesInCommonTable, "ID", "TARGETID", uri);
            	
            case 22:case 23:
            	return joinAccountTables("profilesFollowers", ProfilesSchema.profilesFollowersTable, "ID", "TARGETID", uri);
            	
            default: 
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    protected String getWriteTable(Uri uri) {
        // Reads for codes 10, 11, 21, 22 and 23 use joins, but a write must target a single table,
        // so those codes are redirected here to the link or connections table alone.
        switch (uriMatcher.match(uri)) {
            case 10:case 11:
                return getAccountTable("profilesConnections", uri);
            case 21:                     
        		return getAccountTable(ProfilesSchema.profilesInCommonTable, uri);
            case 22:case 23: //profilesFollowersUri
                return getAccountTable(ProfilesSchema.profilesFollowersTable, uri);
            default:
                return super.getWriteTable(uri);
        }
    }

    /**
     * True for URIs that name a single row, mostly the two-segment patterns plus the one-segment
     * lookups by key, UID, email and business card.
     */
    public static boolean isItemUriMatch(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:case 3:case 5:case 7: case 9:case 11:case 13:case 14:case 15:case 17:case 19: case 20:
            case 23:
                return true;
            default: return false;
        }
    }
    @Override
    public boolean isItemUri(Uri uri) {
    	return isItemUriMatch(uri);
    }
        
    @Override
    public Uri getItemUri(Uri base, ContentValues values) {
        // Derives the URI of a row just written from its values. For reportToChain/X (code 2) the
        // path segments are reportToChain and X, a size of 2, so the ID value is appended to give
        // reportToChain/X/ID. A longer path is returned unchanged.
        switch (getMatchCode(base)) {
            case 2:case 4:case 6:
                
                if (base.getPathSegments().size() <= 2) {
                    
                    base = Uri.withAppendedPath(base, values.getAsString("ID"));
                }
                break;
            // A row written through a network URI is addressed by the connections URI, not the
            // network one, built from its SOURCEID and TARGETID.
            case 10:case 11:
                String sourceId = values.getAsString("SOURCEID");
                String targetId = values.getAsString("TARGETID");
                return connectionsUri.buildUpon().appendPath(sourceId).appendPath(targetId).build();
            case 12:
                sourceId = values.getAsString("SOURCEID");
                targetId = values.getAsString("TARGETID");
                return invitationsUri.buildUpon().appendPath(sourceId).appendPath(targetId).build();
            case 18:
                String targetKey = values.getAsString("TARGETKEY");
                String term = values.getAsString("TERM");
                return profilesTagsUri.buildUpon().appendPath(targetKey).appendPath(term).build();
            case 21:
                 sourceId = values.getAsString("SOURCEID");
                 targetId = values.getAsString("TARGETID");
                 return connectionsInCommonUri.buildUpon().appendPath(sourceId).appendPath(targetId).build();
            case 22:
            	// Unlike codes 2, 4 and 6, follower URIs get the ID appended without checking the
            	// path length.
            	base = Uri.withAppendedPath(base, values.getAsString("ID"));
            	break;
            default:
                return super.getItemUri(base, values);
        }
        return base;
    }

    @Override
    protected String getIdSelection(Uri uri) {
        String selection;
        // Each clause here must have as many ? placeholders as the array getIdArgs returns for the
        // same code.
        switch (uriMatcher.match(uri)) {
            case 14:
                selection = "UID" + "=?";
                break;
            case 15:
                selection = "KEY" + "=?";
                break;
            case 17:
                // NOCASE makes the email comparison ignore the case of ASCII letters.
                selection = "EMAILADDRESS" + "=? COLLATE NOCASE";
                break;
            case 18:
                selection = "TARGETKEY" + "=?";
                break;
            case 19:
                selection = new StringBuilder().append("TARGETKEY").append("=?").append(" and ").append("TERM").append("=?").toString();
                break;
            case 2:case 4:case 6:
                selection = "MANAGERUID" + "=?";
                break;
            case 8:
                // The column is prefixed with the profilesConnections account table name rather
                // than left bare.
                selection = new StringBuilder().append(getAccountTable("profilesConnections", uri)).append(".").append("SOURCEID").append("=?").toString();
                break;
            case 9:case 11:case 13:
                // Both columns are prefixed with the connections table name, so in the code 11
                // join they refer to that table's columns.
                selection = getAccountTable("profilesConnections", uri) + ".SOURCEID=? and " + getAccountTable("profilesConnections", uri) + ".TARGETID" + "=?";
                break;
            case 10:
                // The accepted status is inlined as an escaped literal, which leaves the last path
                // segment as the only bound value, the SOURCEID.
                selection = new StringBuilder().append(getAccountTable("profilesConnections", uri)).append(".").append("STATUS").append("=").append(DatabaseUtils.sqlEscapeString("accepted")).append(" and ").append(getAccountTable("profilesConnections", uri)).append(".").append("SOURCEID").append("=?").toString();
                break;
            case 12:
                // Every value is inlined as an escaped literal, so this clause has no ?
                // placeholder. The active account is read at call time, so the result depends on
                // which account is active.
                selection = new StringBuilder().append("STATUS").append("=").append(DatabaseUtils.sqlEscapeString("pending")).append(" and ").append("AUTHOR_USERID").append("!=").append(DatabaseUtils.sqlEscapeString(AccountManager2.getActiveAccount().getUserId())).toString();
                break;
            case 21: //connectionsInCommon
            	selection = "SOURCEID" + "=?";
            	break;
            case 22: //profilesFollowersUri
            	selection = "ID" + "=?";
            	break;
            case 23: //profilesFollowersUri
                selection = new StringBuilder().append("SOURCEID").append("=?").append(" and ").append("TARGETID").append("=?").toString();
                break;
            default:
                selection = super.getIdSelection(uri);
        }
        return selection;
    }
    
    
    
    // Restricts the selection to rows whose ACCESSED value is lower than the given one.
    private String appendAccessedClause(String accessedParam, String selection) {
        if (!TextUtils.isEmpty(accessedParam)) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(selection)) {
                sb.append(selection);
                sb.append(" and ");
            }
            sb.append("ACCESSED");
            sb.append(" < ");
            sb.append(DatabaseUtils.sqlEscapeString(accessedParam));
            return sb.toString();
        } else {
            return selection;
        }
    }
    
    @Override
    protected String getDeleteSelection(Uri uri) {
        // Deletes can be narrowed by an ACCESSED query parameter, which selects rows whose
        // ACCESSED value is below it.
        String accessedParam = uri.getQueryParameter("ACCESSED");
        String selection = getSelection(uri);
        return appendAccessedClause(accessedParam, selection);
    }
    
    @Override
    protected String getSelection(Uri uri) {
        String selection;
        // Codes 9, 11, 21 and 23 all match on the SOURCEID and TARGETID pair with two
        // placeholders.
        switch (uriMatcher.match(uri)) {
            case 9:case 11:
                selection = new StringBuilder().append("SOURCEID").append("=?").append(" and ").append("TARGETID").append("=?").toString();
                break;
            case 21:
            case 23:
                selection = new StringBuilder().append("SOURCEID").append("=?").append(" and ").append("TARGETID").append("=?").toString();
                break;
            default:
                selection = super.getSelection(uri);
                break;
        }
        return selection;
    }

    
    @Override
    protected int bulkInsertInternal(Uri uri, ContentValues[] values, boolean notifyExternalOwnership) {
    	
    	int insertedRows = 0;
    	
        // Only the link URIs need special handling; every other code takes the default bulk
        // insert.
        switch(getMatchCode(uri)){    		
    		case 21://connectionsInCommon
    			
    			insertedRows = bulkInsertLinks(profilesUri, uri, values, notifyExternalOwnership);
    			break;
    			
    		case 22://profilesFollowersUri
    			
    			insertedRows = bulkInsertLinks(profilesUri, uri, values, notifyExternalOwnership);
    			break;
    	
    		default:
		    insertedRows = super.bulkInsertInternal(uri, values, notifyExternalOwnership);
		    break;    	
        }
        
        return insertedRows;
    }
    
    
    /**
     * Stores the profile rows under targetUri, then one link row per profile under uri. The return
     * value counts only the link rows. A null values array inserts nothing and returns 0.
     */
    protected int bulkInsertLinks(Uri targetUri, Uri uri, ContentValues[] values, boolean notifyExternalOwnership) {
    		
    	int insertedRows = 0;
    	
		if (values != null){
			
			//insert the profiles
			super.bulkInsertInternal(targetUri, values, notifyExternalOwnership);
			
			//insert links from the source to each profile
			String sourceId = uri.getLastPathSegment();
			
			// Each link pairs the last path segment of uri as source with one profile's ID as
			// target, so values and links line up one to one.
			List<DatabaseLink> connectionsUids = new ArrayList<DatabaseLink>();
			
			for (ContentValues cv : values ){
				DatabaseLink link = new DatabaseLink();
				link.setTargetId(cv.getAsString("ID"));
				link.setSourceId(sourceId);
				connectionsUids.add(link);
			}
			
			ContentValues[] cvs = DataProvider.toContentValues(connectionsUids);
			
			// The link rows go to uri rebuilt by toBaseUri, which drops any query parameters the
			// caller attached.
			insertedRows = super.bulkInsertInternal(toBaseUri(uri), cvs, notifyExternalOwnership);
		}
    	
    	return insertedRows;
    	
    }
    
    
    /**
     * Rebuilds the URI from its scheme, authority and path segments only, so query parameters and
     * any fragment are left out.
     */
    private Uri toBaseUri(Uri uri) {
        
        List<String> segments = uri.getPathSegments();
        
        Uri baseUri = Uri.parse(uri.getScheme() + "://" + uri.getAuthority());
        
        for (String segment : segments) {
            baseUri = Uri.withAppendedPath(baseUri, segment);
        }
        
        return baseUri;
    }

    
    @Override
    protected String[] getIdArgs(Uri uri) {
        String[] selectionArgs;   
        List<String> segments;
        switch (uriMatcher.match(uri)) {
            // Single-argument codes bind the last path segment. For example, connections/A (code
            // 8) binds {"A"} to SOURCEID.
            case 4:case 6:case 8:case 10:case 18:case 21:case 22:
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            // Two-argument codes bind the last two segments in order. For example, connections/A/B
            // (code 9) gives {"A", "B"} for SOURCEID then TARGETID.
            case 13:case 9:case 11: case 19:case 23:
                segments = uri.getPathSegments();
                selectionArgs = new String[]{segments.get(segments.size() - 2), segments.get(segments.size() - 1)};
                break;
            default:
                selectionArgs = super.getIdArgs(uri);
        }
        return selectionArgs;
    }

    
    @Override
    protected String[] getSelectionArgs(Uri uri) {
        String[] args;
        // Code 21 binds the two trailing segments to the SOURCEID and TARGETID placeholders that
        // getSelection writes for it.
        switch(getUriMatcher().match(uri)) {
            case 21:
                List<String> segments = uri.getPathSegments();
                args = new String[]{segments.get(segments.size()-2), segments.get(segments.size()-1)};
                break;
            default:
                args = super.getSelectionArgs(uri);
        }
        return args;
    }

    @Override
    protected String[] getProjection(Uri uri) {
        String[] projection;
        switch (uriMatcher.match(uri)) {
            // The network join also returns connection columns, so the projection is narrowed to
            // the profiles table's columns. Null leaves the choice to the caller.
            case 10:case 11:
                
                final String profilesTable = getAccountTable("profiles", uri);
                projection = new String[]{profilesTable + ".*"};
                break;
            default:
                projection = null;
        }
        return projection;
    }



    @Override
    protected void notifyChange(Uri uri, ContentValues values) {
        // Listeners on the changed URI are always told first. Changes to a profile, a connection
        // or an invitation also notify networkUri, because network reads join those tables.
        super.notifyChange(uri, values);
        switch(uriMatcher.match(uri)){
            case 9: case 8: case 12: case 13: case 1:
                super.notifyChange(networkUri, values);
        }
    }




    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean notifyExternalOwnership) {
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
            // Deleting network/X deletes connections/X, the table the network join reads its
            // connections from.
            case 10: 
                // deletion goes through connectionsUri
                rowsDeleted = super.delete(Uri.withAppendedPath(ProfilesProvider.connectionsUri, uri.getLastPathSegment()),selection, selectionArgs);
                String modifiedParam = uri.getQueryParameter("ACCESSED");
                if (!TextUtils.isEmpty(modifiedParam)) {
                    // also delete profiles accessed before the given value
                    super.delete(ProfilesProvider.profilesUri.buildUpon().appendQueryParameter("ACCESSED", modifiedParam).build(), selection, selectionArgs);
                }
                break;
            case 11:
                List<String> segments = uri.getPathSegments();
                // For example, network/A/B becomes connections/A/B, keeping the source and target
                // pair.
                Uri.Builder builder = ProfilesProvider.connectionsUri.buildUpon().appendPath(segments.get(segments.size() - 2));
                builder.appendPath(segments.get(segments.size() - 1));
                rowsDeleted = super.delete(builder.build(), selection, selectionArgs);
                modifiedParam = uri.getQueryParameter("ACCESSED");
                if (!TextUtils.isEmpty(modifiedParam)) {
                    // also delete profiles accessed before the given value
                    super.delete(ProfilesProvider.profilesUri.buildUpon().appendQueryParameter("ACCESSED", modifiedParam).build(), selection, selectionArgs);
                }
                break;
            default:
                rowsDeleted = super.deleteInternal(uri, selection, selectionArgs, notifyExternalOwnership);
        }
        return rowsDeleted;
    }
    
    /**
     * Builds connections/<active user id>/<status>. That path matches code 9, so the status
     * segment is bound as the TARGETID argument.
     */
    public static Uri getOwnConnectionsUri(String status){
        Uri.Builder builder = connectionsUri.buildUpon();
        builder.appendPath(AccountManager2.getActiveAccount().getUserId());
        builder.appendPath(status);
        return builder.build();
    }
    
    /**
     * The UID goes into the path, so the result matches code 1.
     */
    public static Uri getProfileUri(String profileUid) { return Uri.withAppendedPath(profilesUri, profileUid); }

    public static Uri getProfileByEmailUri(String email) {
        return Uri.withAppendedPath(profilesByEmailUri, email);
    }
    public static Uri getProfileByKeyUri(String profileKey) {
        return Uri.withAppendedPath(profilesByKeyUri, profileKey);
    }
    public static int getMatchCode(Uri uri) {
        return uriMatcher.match(uri);
    }
    
    @Override
    protected void markRow(Uri uri, ContentValues cv) {
        
        switch(getMatchCode(uri)){
            // Rows written through reportToChain URIs have PHONENUMBERS removed before the shared
            // marking step runs.
            case 2:
                cv.remove("PHONENUMBERS");
                break;
        }
        super.markRow(uri, cv);
    }

}

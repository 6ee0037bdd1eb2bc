/*
 * Maps content URIs for four kinds of followed items (profiles, communities, activities and blogs)
 * onto per-account SQL tables for the DataProvider base class. Each kind has four paths: a plain
 * path, the plain path with one extra segment, a "_joined" path, and the "_joined" path with one
 * extra segment. Every override switches on the matcher code of the incoming URI. A joined path
 * reads from an inner join of the following table with the matching entity table on ID, takes its
 * projection from the entity table, and writes to the following table. After each change,
 * notifyChange sends further notifications so that observers of related URIs refresh.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class FollowingProvider extends DataProvider {
    private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Systems, 5724-S68, Copyright Acme Systems 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or " + 
        "disclosure restricted by GSA ADP Schedule Contract with Acme Systems";

    /**
     * Every public URI and every matcher pattern below is built from this authority, so changing
     * it moves all of them together.
     */
    public static final String authority = ProviderAuthorities.followingAuthority;

    /**
     * The plain URIs address the following tables directly. Each "_joined" URI is served by a join
     * of a following table with its entity table, built in getTable.
     */
    public static final Uri profilesUri = Uri.parse("content://" + authority
            + "/followingProfiles");
    public static final Uri profilesJoinedUri = Uri
            .parse("content://" + authority + "/followingProfiles_joined");
    public static final Uri communitiesUri = Uri.parse("content://" + authority
            + "/followingCommunities");
    public static final Uri communitiesJoinedUri = Uri.parse("content://"
            + authority + "/followingCommunities_joined");
    public static final Uri activitiesUri = Uri.parse("content://" + authority
            + "/followingActivities");
    public static final Uri activitiesJoinedUri = Uri.parse("content://"
            + authority + "/followingActivities_joined");
    public static final Uri blogsUri = Uri.parse("content://" + authority
            + "/followingBlogs");
    public static final Uri blogsJoinedUri = Uri.parse("content://" + authority
            + "/followingBlogs_joined");

    /**
     * Match codes returned by uriMatcher. They are only compared in switch statements, so they
     * need to be distinct but not in any order.
     */
    protected static final int profiles = 0;
    protected static final int profiles_id = 1;
    protected static final int profiles_joined = 2;
    protected static final int profiles_joined_id = 3;
    protected static final int communities = 4;
    protected static final int communities_id = 5;
    protected static final int communities_joined = 6;
    protected static final int communities_joined_id = 7;
    protected static final int activities = 8;
    protected static final int activities_id = 9;
    protected static final int activities_joined = 10;
    protected static final int activities_joined_id = 11;
    protected static final int blogs = 12;
    protected static final int blogs_id = 13;
    protected static final int blogs_joined = 14;
    protected static final int blogs_joined_id = 15;

    /**
     * UriMatcher(-1) returns -1 for a URI that matches no pattern. Such a URI falls into each
     * switch's default branch, and getTable rejects it with IllegalArgumentException.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        uriMatcher.addURI(authority, "followingProfiles", profiles);
        // The "*" wildcard matches exactly one segment of any text. For example,
        // followingProfiles/abc gives profiles_id, while followingProfiles/a/b matches nothing.
        uriMatcher.addURI(authority, "followingProfiles/*", profiles_id);
        // "followingProfiles_joined" is its own literal first segment, so it never collides with
        // the "followingProfiles" patterns.
        uriMatcher.addURI(authority, "followingProfiles_joined",
                profiles_joined);
        uriMatcher.addURI(authority, "followingProfiles_joined/*",
                profiles_joined_id);
        uriMatcher.addURI(authority, "followingCommunities", communities);
        uriMatcher.addURI(authority, "followingCommunities/*", communities_id);
        uriMatcher.addURI(authority, "followingCommunities_joined",
                communities_joined);
        uriMatcher.addURI(authority, "followingCommunities_joined/*",
                communities_joined_id);
        uriMatcher.addURI(authority, "followingActivities", activities);
        uriMatcher.addURI(authority, "followingActivities/*", activities_id);
        uriMatcher.addURI(authority, "followingActivities_joined",
                activities_joined);
        uriMatcher.addURI(authority, "followingActivities_joined/*",
                activities_joined_id);
        uriMatcher.addURI(authority, "followingBlogs", blogs);
        uriMatcher.addURI(authority, "followingBlogs/*", blogs_id);
        uriMatcher.addURI(authority, "followingBlogs_joined", blogs_joined);
        uriMatcher.addURI(authority, "followingBlogs_joined/*",
                blogs_joined_id);
    }

    /**
     * The overrides below call this accessor, so every one of them uses the same static matcher.
     */
    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    @Override
    protected String getIdSelection(Uri uri) {
        String selection;
        switch (getUriMatcher().match(uri)) {
        case profiles_joined_id:
            selection = getAccountTable("profiles",uri) + ".ID=?";
            break;
        case communities_joined_id:
            selection = getAccountTable("communities",uri) + ".ID=?";
            break;
        case activities_joined_id:
            selection = getAccountTable("activities",uri) + ".ID=?";
            break;
        case blogs_joined_id:
            selection = getAccountTable("blogs",uri) + ".ID=?";
            break;
        default:
            selection = super.getIdSelection(uri);
        }
        return selection;
    }

    @Override
    protected String getSelection(Uri uri) {
        String selection;
        switch (getUriMatcher().match(uri)) {
        case profiles_joined:
        case profiles_joined_id:
        case communities_joined:
        case communities_joined_id:
        case activities_joined:
        case activities_joined_id:
        case blogs_joined:
        case blogs_joined_id:
            selection = "ID=?";
            break;
        default:
            selection = super.getSelection(uri);
        }
        return selection;
    }

    @Override
    protected String[] getProjection(Uri uri) {
        String[] projection;
        switch (getUriMatcher().match(uri)) {
        case profiles_joined:
        case profiles_joined_id:
            projection = new String[] { getAccountTable("profiles",uri) + ".*" };
            break;
        case communities_joined:
        case communities_joined_id:
            projection = new String[] { getAccountTable("communities",uri) + ".*" };
            break;
        case activities_joined:
        case activities_joined_id:
            projection = new String[] { getAccountTable("activities",uri) + ".*" };
            break;
        case blogs_joined:
        case blogs_joined_id:
            projection = new String[] { getAccountTable("blogs",uri) + ".*" };
            break;
        default:
            projection = null;
        }
        return projection;
    }

    @Override
    protected String getTable(Uri uri) {
        String table;
        switch (getUriMatcher().match(uri)) {
        case profiles:
            table = getAccountTable("followingProfiles", uri);
            break;
        case communities:
            table = getAccountTable("followingCommunities", uri);
            break;
        case activities:
            table = getAccountTable("followingActivities", uri);
            break;
        case blogs:
            table = getAccountTable("followingBlogs", uri);
            break;
        case profiles_id:
            table = getAccountTable("followingProfiles", uri);
            break;
        case communities_id:
            table = getAccountTable("followingCommunities", uri);
            break;
        case activities_id:
            table = getAccountTable("followingActivities", uri);
            break;
        case blogs_id:
            table = getAccountTable("followingBlogs", uri);
            break;
        case profiles_joined:
            table = joinTables(getAccountTable("followingProfiles", uri),
                    getAccountTable("profiles", uri));
            break;
        case communities_joined:
            table = joinTables(getAccountTable("followingCommunities", uri),
                    getAccountTable("communities", uri));
            break;
        case activities_joined:
            table = joinTables(getAccountTable("followingActivities", uri),
                    getAccountTable("activities", uri));
            break;
        case blogs_joined:
            table = joinTables(getAccountTable("followingBlogs", uri),
                    getAccountTable("blogs", uri));
            break;
        case profiles_joined_id:
            table = joinTables(getAccountTable("followingProfiles", uri),
                    getAccountTable("profiles", uri));
            break;
        case communities_joined_id:
            table = joinTables(getAccountTable("followingCommunities", uri),
                    getAccountTable("communities", uri));
            break;
        case activities_joined_id:
            table = joinTables(getAccountTable("followingActivities", uri),
                    getAccountTable("activities", uri));
            break;
        case blogs_joined_id:
            table = joinTables(getAccountTable("followingBlogs", uri),
                    getAccountTable("blogs", uri));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * Builds an inner join on the shared ID column. For example, ("A", "B") gives "A INNER JOIN B
     * ON (A.ID = B.ID)". Because it is an inner join, a following row with no matching entity row
     * is dropped from the result.
     */
    private String joinTables(String mainTable, String joinedTable) {
        StringBuilder joined = new StringBuilder(mainTable);
        joined.append(" INNER JOIN ").append(joinedTable).append(" ON (")
                .append(mainTable).append('.').append("ID").append(" = ")
                .append(joinedTable).append('.').append("ID").append(')');
        return joined.toString();
    }

    @Override
    protected String getWriteTable(Uri uri) {
        String table;
        switch (getUriMatcher().match(uri)) {
        case profiles_joined:
        case profiles_joined_id:
            table = getAccountTable("followingProfiles", uri);
            break;
        case communities_joined:
        case communities_joined_id:
            table = getAccountTable("followingCommunities", uri);
            break;
        case activities_joined:
        case activities_joined_id:
            table = getAccountTable("followingActivities", uri);
            break;
        case blogs_joined:
        case blogs_joined_id:
            table = getAccountTable("followingBlogs", uri);
            break;

        default:
            table = super.getWriteTable(uri);
        }
        return table;
    }

    @Override
    protected void notifyChange(Uri uri, ContentValues values) {
        super.notifyChange(uri, values);
        switch (getUriMatcher().match(uri)) {
        case profiles:
        case profiles_id:
            super.notifyChange(profilesJoinedUri, null);
            break;
        case communities:
            super.notifyChange(communitiesJoinedUri, null);
            break;
        case communities_id:
            // When values is null there is no ID to append, so no extra notification is sent for
            // this item change.
            if (values != null) {
                super.notifyChange(Uri.withAppendedPath(communitiesUri,
                        values.getAsString("ID")), null);
            }
            break;
        case activities:
            super.notifyChange(activitiesJoinedUri, null);
            break;
        case activities_id:
            if (values != null) {
                super.notifyChange(Uri.withAppendedPath(activitiesUri,
                        values.getAsString("ID")), null);
            }
            break;
        case blogs:
            super.notifyChange(blogsJoinedUri, null);
            break;
        case blogs_id:
            if (values != null) {
                super.notifyChange(Uri.withAppendedPath(blogsUri,
                        values.getAsString("ID")), null);
            }
            break;
        }
    }

}

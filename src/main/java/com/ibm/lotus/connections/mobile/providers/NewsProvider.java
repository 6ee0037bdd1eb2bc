/*
 * Keeps each account's news stories in one table and sorts URIs into views by hand-written path
 * checks. matchUri maps paths to codes: 0 top, 1 saved, 2 all of the user's stories, 3 public, 4
 * public by author, 5 community, 6 a single story under an @id segment. Each list view is a
 * nullable marker column on the same row, so getIdSelection filters on the view's marker being
 * set. getMarkerColumn returns a view's marker, and getNullColumns returns all four markers for
 * list views. Extra path segments narrow a view by source and container, both in the selection and
 * in the values markRow writes.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.List;

public class NewsProvider extends DataProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5724-S68, Copyright Example Company 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Example Company.";
    public static final String authority = ProviderAuthorities.newsAuthority;
    /**
     * Other methods pick entries by index: 0 top, 1 my, 2 saved, 3 public. Note that the saved
     * view uses index 2 and the all view uses index 1.
     */
    public static final String[] storyTypes = {"TOPSTORY", "MYSTORY", "SAVEDSTORY", "PUBLICSTORY"};
    public static final Uri topUri = Uri.parse("content://" + authority + "/@me/@top");
    public static final Uri savedUri = Uri.parse("content://" + authority + "/@me/@saved");
    public static final Uri allUri = Uri.parse("content://" + authority + "/@me/@all");
    public static final Uri publicUri = Uri.parse("content://" + authority + "/@public");
    public static final Uri communityUri = Uri.parse("content://" + authority + "/@community");

    private static boolean isPathPrefix(final String path, final String prefix) {
        return (path.startsWith(prefix)) && ((path.length() == prefix.length()) ||
                (path.charAt(prefix.length()) == '/'));
    }

    public static int matchUri(final Uri uri) {
        if (uri.getAuthority().equals(authority)) {
            String path = uri.getPath();
            List<String> segments = uri.getPathSegments();
            // Checked before the view prefixes, so an item URI built from any view, such as
            // /@me/@top/@id/42, becomes code 6 rather than its view's code.
            if ((segments.size() > 1) && (segments.get(segments.size() - 2).equals("@id"))) {
                return 6;
            }
            if (isPathPrefix(path, "/@me/@top")) {
                return 0;
            }
            if (isPathPrefix(path, "/@me/@saved")) {
                return 1;
            }
            if (isPathPrefix(path, "/@me/@all")) {
                return 2;
            }
            if (isPathPrefix(path, "/@community")) {
                return 5;
            }
            if (isPathPrefix(path, "/@public")) {
                // /@public/<user> filters by author (code 4), while /@public alone or
                // /@public/@all is the general public list (code 3).
                if ((segments.size() > 1) && (!(segments.get(1).equals("@all")))) {
                    return 4;
                }

                return 3;
            }
        }

        return -1;
    }

    @Override
    protected String getTable(final Uri uri) {
        // Other authorities and unmatched paths get -1 from matchUri and are rejected here.
        if (matchUri(uri) == -1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return DataProvider.getAccountTable("news_stories", uri);
    }

    @Override
    protected String getIdSelection(final Uri uri) {
        List segments = uri.getPathSegments();
        StringBuilder builder = null;

        // Builds a WHERE clause in which the view's marker must be set, with optional SOURCE and
        // CONTAINER filters added below; every value taken from the URI is quoted with
        // sqlEscapeString.
        switch (matchUri(uri)) {

            case 0: {
                builder = new StringBuilder("TOPSTORY NOT NULL");
                break;
            }
            case 1: {
                builder = new StringBuilder("SAVEDSTORY NOT NULL");
                break;
            }
            case 2: {
                builder = new StringBuilder("MYSTORY NOT NULL");
                break;
            }
            // For /@public/u1 this builds "AUTHOR_USERID='u1' AND PUBLICSTORY NOT NULL". Code 3
            // enters with no builder and gets only the marker test.
            case 4:
                builder = new StringBuilder("AUTHOR_USERID=" +
                        DatabaseUtils.sqlEscapeString((String) segments.get(1)) + " AND ");
                //$FALL-THROUGH$
            case 3: {
                if (builder == null) {
                    builder = new StringBuilder();
                }

                builder.append(storyTypes[3]).append(" NOT NULL");
                break;
            }

            case 5: {
                // Community views filter by container alone and return before the source and
                // container suffix below.
                return "CONTAINER=" + DatabaseUtils.sqlEscapeString((String) segments.get(1));
            }

            default:
                // Item URIs (code 6) and unmatched URIs use the parent's id selection.
                return super.getIdSelection(uri);
        }

        // Example: /@me/@all/s1/c1 gives "MYSTORY NOT NULL AND SOURCE='s1' AND CONTAINER='c1'".
        if (segments.size() > 2)
            builder.append(" AND SOURCE=" + DatabaseUtils.sqlEscapeString((String) segments.get(2)));

        if (segments.size() > 3)
            builder.append(" AND CONTAINER=" + DatabaseUtils.sqlEscapeString((String) segments.get(3)));

        return builder.toString();
    }

    @Override
    protected boolean isItemUri(final Uri uri) {
        return matchUri(uri) == 6;
    }

    @Override
    public Uri getItemUri(final Uri base, final ContentValues values) {
        Uri uri = base;
        if (matchUri(uri) != 6) {
            // Appends @id/<ID> so the result matches code 6, e.g. /@me/@top becomes
            // /@me/@top/@id/17.
            uri = uri.buildUpon().appendPath("@id").appendPath(values.getAsString("ID")).build();
        }
        return uri;
    }

    @Override
    protected void markRow(final Uri uri, final ContentValues values) {
        super.markRow(uri, values);

        // Tags rows with the same source and container values that getIdSelection filters on, so
        // rows written through a narrowed URI are found by it again. For community URIs, segment 1
        // is the container.
        List segments = uri.getPathSegments();
        if (segments.get(0).equals("@community"))
            values.put("CONTAINER", (String) segments.get(1));
        else {
            if (segments.size() > 2)
                values.put("SOURCE", (String) segments.get(2));

            if (segments.size() > 3)
                values.put("CONTAINER", (String) segments.get(3));
        }
    }

    /**
     * Updates through the content resolver: saving sets SAVEDSTORY to true and unsaving stores
     * null, which takes the story out of the saved view's NOT NULL selection.
     */
    public static void setSaved(final Context context, final Uri uri, final boolean saved) {
        ContentValues values = new ContentValues();
        values.put("SAVEDSTORY", saved ? Boolean.valueOf(true) : (Boolean) null);
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    protected String[] getNullColumns(final Uri uri) {
        // Every list view except community gets the four marker columns; community, item and
        // unmatched URIs get null.
        switch (matchUri(uri)) {

            case 0: {
                //$FALL-THROUGH$
            }
            case 1: {
                //$FALL-THROUGH$
            }
            case 2: {
                //$FALL-THROUGH$
            }
            case 3: {
                //$FALL-THROUGH$
            }
            case 4: {
                return storyTypes;
            }
        }

        return null;
    }

    @Override
    protected String getMarkerColumn(final Uri uri) {
        // Maps the view code to its marker. Saved (code 1) gets SAVEDSTORY at index 2, all (code
        // 2) gets MYSTORY at index 1, both public views share PUBLICSTORY, and every other code
        // gets null.
        switch (matchUri(uri)) {

            case 0: {
                return storyTypes[0];
            }

            case 1: {
                return storyTypes[2];
            }

            case 2: {
                return storyTypes[1];
            }

            case 3: {
                //$FALL-THROUGH$
            }
            case 4: {
                return storyTypes[3];
            }
        }

        return null;
    }
}

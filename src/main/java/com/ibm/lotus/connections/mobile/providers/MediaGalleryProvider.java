/*
 * Stores media gallery items in a per-account table and maps gallery URIs onto it. The static
 * matcher sorts URIs into code 0, a gallery at media/<gallery>, and code 1, an item at
 * media/<gallery>/<item>. The id selection, item check and row marking all switch on that code.
 * Before a row is written, markRow stamps the gallery id taken from the URI. It then either
 * rewrites the medium and full image URLs into service URLs when both dimensions are known, or
 * reads the dimensions out of the medium URL's file name.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class MediaGalleryProvider extends DataProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5724-S68, Copyright Example Company 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Example Company.";
    /**
     * Built in the static block at the end of the class; it returns -1 for URIs that match neither
     * pattern.
     */
    public static final UriMatcher uriMatcher;
    public static final String authority = ProviderAuthorities.mediaAuthority;
    public static final Uri mediaContentUri = Uri.parse("content://" + authority + "/media");
    public static final Uri GALLERY_URI = mediaContentUri;

    @Override
    protected String getTable(final Uri uri) {
        // Reads and writes go to the same per-account table.
        return DataProvider.getAccountTable("media_gallery", uri);
    }

    @Override
    protected String getWriteTable(final Uri uri) {
        return DataProvider.getAccountTable("media_gallery", uri);
    }

    @Override
    protected String getIdSelection(final Uri uri) {

        String selection = null;

        // Gallery URIs select by gallery id and item URIs by content stream id; any other URI gets
        // a null selection. Each selection has one placeholder, which getIdArgs binds.
        switch (matchUri(uri)) {

            case 0: {
                selection = "GALLERYID=?";
                break;
            }

            case 1: {
                selection = "CONTENTSTREAMID=?";
                break;
            }
        }
        return selection;
    }

    @Override
    protected String[] getIdArgs(final Uri uri) {
        // The last segment is the gallery id for code 0 and the item id for code 1, matching the
        // placeholder in getIdSelection.
        String id = uri.getLastPathSegment();

        return new String[] {id};
    }

    public static final int matchUri(final Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    protected void markRow(final Uri uri, final ContentValues values) {
        super.markRow(uri, values);

        // For an item URI the gallery id is the second-to-last segment, e.g. media/g1/s9 gives
        // GALLERYID g1.
        switch (matchUri(uri)) {

            case 0: {
                values.put("GALLERYID", uri.getLastPathSegment());
                break;
            }

            case 1: {
                values.put("GALLERYID", uri.getPathSegments().get(uri.getPathSegments().size() - 2));
                break;
            }
        }

        String mediumUrl = values.getAsString("MEDURL");

        Integer width = values.getAsInteger("MEDWIDTH");
        Integer height = values.getAsInteger("MEDHEIGHT");
        // A missing or zero width or height counts as unknown, which sends the row to the else
        // branch.
        if ((width != null) && (height != null) && (width != 0) && (height != 0)) {
            //If we have width and height set, update urls to cached values.
            values.put("MEDURL", toCachedUrl(mediumUrl));
            values.put("FULLURL", toCachedUrl(values.getAsString("FULLURL")));
        } else if (!TextUtils.isEmpty(mediumUrl)) {
            //otherwise, extract the width and height from the medium value.
            String suffix = mediumUrl.substring(mediumUrl.lastIndexOf('/'));
            // Example: suffix "/photo_640_480.jpg" splits on dots and underscores into "/photo",
            // "640", "480", "jpg", giving width 640 and height 480. The file name needs at least
            // three such parts.
            String[] split = suffix.split("[\\._]");
            values.put("MEDWIDTH", split[split.length - 3]);
            values.put("MEDHEIGHT", split[split.length - 2]);
        }
    }

    private String toCachedUrl(final String url) {
        Uri uri = Uri.parse(url);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(uri.getPath());

        if (!TextUtils.isEmpty(uri.getQuery())) {
            stringBuilder.append('?').append(uri.getQuery());
        }

        return ServerConfig.getCurrentInstance().buildServiceUrl(stringBuilder.toString(), "media_gallery");
    }

    @Override
    public Uri getItemUri(final Uri base, final ContentValues values) {
        Uri uri = base;
        // A gallery URI gets the row's CONTENTSTREAMID appended, which makes media/<gallery>/<id>
        // match code 1; item URIs are returned unchanged.
        if (!isItemUri(uri)) {
            uri = Uri.withAppendedPath(uri, values.getAsString("CONTENTSTREAMID"));
        }

        return uri;
    }

    @Override
    protected boolean isItemUri(final Uri uri) {
        boolean isItem = false;
        // Only the two-level pattern, code 1, counts as an item.
        switch (matchUri(uri)) {

            case 1: {
                isItem = true;
                break;
            }
        }

        return isItem;
    }

    static {
        // Each '*' matches exactly one segment, so the two patterns never overlap and deeper paths
        // match neither.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(authority, "media/*", 0);
        uriMatcher.addURI(authority, "media/*/*", 1);
    }
}

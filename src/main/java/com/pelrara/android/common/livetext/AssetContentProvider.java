/*
 * Read-only content provider that can only open a file descriptor for a URI path, taken from the
 * application's packaged resources or its assets; every other data operation throws
 * UnsupportedOperationException and getType returns null.
 */
package com.pelrara.android.common.livetext;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A content provider which serves files from the application's assets.
 *
 */
public class AssetContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		try {
			AssetManager manager = getContext().getAssets();
			// Drops the leading slash; e.g. path /res/raw/a.mp3 becomes res/raw/a.mp3 and is
			// opened with openNonAssetFd, while /fonts/a.ttf becomes fonts/a.ttf and is opened
			// from the assets folder with openFd.
			String path = uri.getPath().substring(1);
			if(path.startsWith("res/")) {
				return manager.openNonAssetFd(path);
			} else {
				return manager.openFd(path);
			}
		} catch (IOException e) {
			// The mode argument is ignored; any IOException is printed and reported to the caller
			// as FileNotFoundException.
			e.printStackTrace();
		}
		throw new FileNotFoundException();
	}
	
}

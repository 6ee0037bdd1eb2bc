/*
 * Runs in the background before a multi-photo upload. It checks whether each chosen file name
 * already exists and returns one flag per name. doInBackground takes the community id, the user id
 * and the name array, stores them in fields, and searches for each name. On the UI thread,
 * onTaskResult reads those fields back: if no name clashes, every photo is uploaded; otherwise
 * each clashing name is marked in the adapter, the grid scrolls to it, and the matching files list
 * is opened.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.async.FragmentAsyncTask;

class FileExistenceTask extends FragmentAsyncTask<UploadMultiFileFragment, Object, Void, boolean[]> {

	private String communityId;
	private String userId;
	private String[] fileNames;

	public FileExistenceTask(UploadMultiFileFragment f) {
		super(f);
	}

	@Override
	protected boolean[] doInBackground(Object... params) {
		return checkFilesExist(params);
	}

	/**
	 * params must hold, in order, the community id, the user id and a String array, or the casts
	 * throw. Example: for names {"a.jpg","b.jpg"} where only b.jpg is found, the result is
	 * {false,true}.
	 */
	protected boolean[] checkFilesExist(Object... params) {
		communityId = (String) params[0];
		userId = (String) params[1];
		fileNames = (String[]) params[2];
		boolean[] fileExists = new boolean[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			fileExists[i] = FileActions.searchDocuments(communityId, userId, fileNames[i])!=null;
		}
		return fileExists;
	}
	
	@Override
	protected void onTaskResult(final UploadMultiFileFragment f, boolean[] fileExists) {
		boolean uploadAll = true;
		// A null result counts as no clashes, so every photo is uploaded.
		if (fileExists!=null) {
			for (int i = 0; i < fileExists.length; i++) {
				if(fileExists[i]) {
					uploadAll=false;
					f.photoAdapter.markNameConfirmed(i);
					final int selectedPosition = i;
					// Each clash posts its own selection half a second later, in order, so with
					// several clashes the last one posted ends up selected.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							f.photosGrid.setSelection(selectedPosition);
						}
					}, 500);
				}
			}
		}
		if (uploadAll) {
			int count = f.photoAdapter.getCount();
			for (int i = 0; i < count; i++) {
				UploadMultiFileFragment.Photo photo = (UploadMultiFileFragment.Photo)f.photoAdapter.getItem(i);
				// Photos are paired with names by position, so the adapter order must match the
				// fileNames array passed in.
				f.uploadPhoto(fileNames[i], photo);
			}
		} else {
			// A user id takes precedence over a community id; with neither, the general files URI
			// is opened.
			Uri uri = null;
			if (userId!=null)
				uri = FilesProvider.userFilesUri(userId);
			else if (communityId!=null)
				uri = FilesProvider.communityFilesUri(communityId);
			else
				uri = FilesProvider.FILES_URI;
			IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
			FragmentActivity ctx = fragment.getActivity();
			// If the fragment has no activity any more, no list is opened and the adapter is not
			// refreshed.
			if (ctx!=null) {
				Intent intent = intentBuilder.createIntent(ctx, uri, 0, true);
				intentBuilder.startIntent(ctx, intent);
				f.photoAdapter.notifyDataSetChanged();
			}
		}
	}

}

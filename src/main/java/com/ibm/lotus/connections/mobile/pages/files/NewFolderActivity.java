package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.FormActivity;

/**
 * Activity for creating a folder in the user's own files. The name, description, public flag and
 * external-sharing flag from the form go to a personal folder transaction.
 */
public class NewFolderActivity extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return new NewFolderFragment();
	}

	public static class NewFolderFragment extends NewFolderBaseFragment {

		@Override
		protected void createFolder(Context context, String name, String description, boolean isPublic, boolean allowExternal) {
			FileActions.editPersonalFolder(context, name, description, isPublic, allowExternal);
		}
	}
}

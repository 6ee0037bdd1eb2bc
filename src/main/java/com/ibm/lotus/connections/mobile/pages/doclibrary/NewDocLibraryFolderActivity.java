/*
 * A form activity whose fragment creates a folder inside a doc library. The fragment hides the
 * base form's public and external-sharing controls. createFolder ignores the shareExternally and
 * isPublic flags and passes the name, description, and the container and entry ids from the
 * hosting activity's intent to DocLibraryUtils.createLibraryFolder.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.files.NewFolderBaseFragment;

public class NewDocLibraryFolderActivity extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return new NewFolderFragment();
	}
	
	public static class NewFolderFragment extends NewFolderBaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			// Each control is hidden only if the layout contains it, so a layout without one does
			// not throw.
			if (contentView.findViewById(R.id.filesAddNewFolderPublic) != null) {
				contentView.findViewById(R.id.filesAddNewFolderPublic).setVisibility(View.GONE);
			}
			if (contentView.findViewById(R.id.allowExternalSharingCheckbox) != null) {
				contentView.findViewById(R.id.allowExternalSharingCheckbox).setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		protected void createFolder(Context context, String name, String desc, boolean shareExternally, boolean isPublic) {
			// The container and entry ids come from the activity intent, not from fragment
			// arguments.
			DocLibraryUtils.createLibraryFolder(context, name, desc, 
					getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra"),
					getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra")
					);
		}
		
	}
}

package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.pages.FormActivity;

/**
 * Uploads several files at once. Two pages share one pager: page 0 lists the files
 * (UploadMultiFileFragment), page 1 holds the settings that apply to the whole batch
 * (UploadFileDetailsFragment), which hands them back through onUploadReady.
 */
public class UploadMultiFileForm extends FormActivity implements UploadFileDetailsFragment.UploadFileDetailsListener {

	/**
	 * The pager of the form on screen; its pages switch between each other through it.
	 */
	public static ViewPager viewPager;

	private UploadMultiFileFragment filesPage;
	private UploadFileDetailsFragment detailsPage;

	@Override
	protected Fragment createFragment() {
		UploadMultiFileFragment frag = new UploadMultiFileFragment();
		frag.setArguments(FileActions.buildMultipleFileBundle(this, getIntent()));
		return frag;
	}

	/**
	 * Instead of the single frame, the two pages go into a pager. The fragment manager gives back
	 * the existing pages after a recreation.
	 */
	@Override
	protected void setupFragmentContainer(Bundle savedInstanceState) {
		viewPager = new ViewPager(this);
		viewPager.setId(R.id.upload_multi_file_pager);
		setContentView(viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					filesPage = (UploadMultiFileFragment) createFragment();
					return filesPage;
				}
				detailsPage = new UploadFileDetailsFragment();
				// the batch settings are built as the single-file form's, from the first pick
				detailsPage.setArguments(FileActions.buildFileBundle(UploadMultiFileForm.this,
						new Intent(getIntent()).setData(getIntent().getClipData().getItemAt(0).getUri())));
				return detailsPage;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof UploadFileDetailsFragment) {
			detailsPage = (UploadFileDetailsFragment) fragment;
		} else if (fragment instanceof UploadMultiFileFragment) {
			filesPage = (UploadMultiFileFragment) fragment;
			currentFragment = fragment;
		}
	}

	/**
	 * The batch settings apply to every file of the list page.
	 */
	@Override
	public void onUploadReady(FileUploadInfo uploadInfo) {
		if (filesPage != null) {
			filesPage.uploadInfo = uploadInfo;
			filesPage.updateDetailsText();
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	protected void onDestroy() {
		if (viewPager != null && viewPager.getContext() == this) {
			viewPager = null;
		}
		super.onDestroy();
	}
}

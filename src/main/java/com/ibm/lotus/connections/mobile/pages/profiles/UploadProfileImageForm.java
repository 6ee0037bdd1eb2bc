/*
 * Lets the user crop a chosen image and send it as their profile photo while showing upload
 * progress. createFragment validates the incoming file through FileActions and shows a toast
 * instead of a fragment when that fails. UploadImageFragment loads the bitmap into a cropping view
 * and saves the crop when the user confirms. It then starts EditService with the
 * UploadProfileImage transaction and follows its broadcasts to update a progress dialog and finish
 * on success. The receiver is registered only while resumed, and progress survives recreation
 * through saved state.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.FilePickerFragment;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.UploadProfileImage;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.CroppingImageView;

/**
 * Activity for cropping and uploading a profile image
 * 
 */
public class UploadProfileImageForm extends FormActivity {
	
	@Override
	protected Fragment createFragment() {
		
		Bundle extras = null;
		
		Fragment fragment = new UploadImageFragment();
		
		extras = FileActions.buildFileBundle(this, getIntent());
		
		// The bundle counts as valid only when it exists and carries no error text under the error
		// extra key.
		if(extras != null && TextUtils.isEmpty(extras.getString("com.ibm.lotus.connections.mobile.errorExtra"))) //Intent is valid
			fragment.setArguments(extras);
		else {
			Context appContext = getApplicationContext();

			String msg = extras != null ? extras.getString("com.ibm.lotus.connections.mobile.errorExtra") : null;

			// Falls back to the generic upload failure text when the bundle is missing or its
			// error message is empty.
			if(TextUtils.isEmpty(msg)) {
				msg = appContext.getString(R.string.err_file_upload_failed);
			}
			Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			fragment = null;
		}
			
		return fragment;
	}
	
	public static class UploadImageFragment extends FilePickerFragment {
		
		private CroppingImageView cropImageView;
		private BroadcastReceiver uploadReceiver;
		private IntentFilter uploadFilter;
		private ProgressDialogFragment progressDialog;

		private static final String PROGRESS = "progress";
		private static final String MAX = "max";

		private int progress  = 0;
		private int maxProgress  = 100;
		
		/**
		 * Builds the EditService request that names the UploadProfileImage transaction and passes
		 * localPath as its URI extra.
		 */
		protected Intent resolveCommunityId() {
			Intent intent = new Intent(getActivity(), EditService.class);
			intent.putExtra("transactionClassName", UploadProfileImage.class.getName());
			intent.putExtra("extra_uri", localPath);
			return intent;
			}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The receiver is built here but registered only in onResume, so no broadcasts arrive
			// before the fragment is resumed.
			registerUploadReceiver();

			if (savedInstanceState != null) {
				progress = savedInstanceState.getInt(PROGRESS, 0);
				maxProgress = savedInstanceState.getInt(MAX, 100);
				// After recreation the dialog is found again by the same tag that
				// showProgressDialog uses, so later updates reach the dialog still on screen.
				progressDialog = (ProgressDialogFragment)getFragmentManager().findFragmentByTag(ConfirmDialogBuilder.DIALOG_TAG);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(PROGRESS, progress);
			outState.putInt(MAX, maxProgress);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Registration follows the resumed state, so broadcasts sent while the fragment is
			// paused are not received.
			if(uploadReceiver != null) {
				getActivity().unregisterReceiver(uploadReceiver);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			
			if (uploadReceiver != null)
				getActivity().registerReceiver(uploadReceiver, uploadFilter);
		}

		@Override
		protected void onPostSelected() {
			// The crop is saved before the service starts, and the dialog is shown first so
			// progress broadcasts have a dialog to update.
			saveBitmapToFile(cropImageView.getCroppedBitmap());
			showProgressDialog();
			getActivity().startService(resolveCommunityId());
		}
		
		@Override
		protected int getTargetWidth() {
			return 100;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.upload_profile_image_form;
		}

		@Override
		protected int getTitleResId() {
			return R.string.upload_profile_photo_menu_title;
		}

		@Override
		protected void setupView(Bundle savedInstanceState) {
			Bitmap bitmap = loadBitmap();
			if (bitmap == null) {
				showMessage(getString(R.string.err_profile_image_file_unrecognized));
			}
			else {
				cropImageView = (CroppingImageView) contentView.findViewById(R.id.photo_preview);
				cropImageView.setImageBitmap(bitmap);
			}
		}
		
		private void registerUploadReceiver() {
			uploadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// transaction state: 2 = running, 0 = completed
					int type = intent.getIntExtra("transactionState", 1);
					
					// A missing state extra defaults to 1, which matches neither branch, so such a
					// broadcast is ignored.
					if (type == 2) {
						long bytesUploaded = intent.getLongExtra("bytesUploaded", 0);
						long totalBytes = intent.getLongExtra("totalMediaSize", 100L);
						// Missing sizes default to 0 of 100 bytes, so the dialog then shows no
						// progress.
						updateProgress((int)bytesUploaded, (int)totalBytes);
					}
					else if (type == 0) {
						// Fills the bar using the last known maximum. After running updates with
						// totalMediaSize 5000 this sets 5000 of 5000; with none it sets 100 of
						// 100.
						updateProgress(maxProgress, maxProgress);
						progressDialog.dismiss();
						// transaction response: 0 = success, -1 = failure
						int response = intent.getIntExtra("transactionResponse", 0);
						
						// A missing response extra defaults to 0 and counts as success. Values
						// other than 0 and -1 only close the dialog.
						if (response == 0) {
							Toast.makeText(context, context.getString(R.string.msg_profile_image_updated),
									Toast.LENGTH_LONG).show();
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
						else if (response == -1) {
							showUploadError();
						}
					}
				}
			};
			
			
			uploadFilter = new IntentFilter();
			uploadFilter.addDataScheme("ibm-connections-mobile");
			uploadFilter.addDataAuthority(EditTransaction.NOTIFICATION_ACTION, null);
			// Matches data URIs with scheme ibm-connections-mobile, authority
			// EditTransaction.NOTIFICATION_ACTION and path "/" plus UploadProfileImage.LOG_TAG.
			// Type 2 is PatternMatcher.PATTERN_SIMPLE_GLOB.
			uploadFilter.addDataPath("/" + UploadProfileImage.LOG_TAG, 2);
		}
		
		private void updateProgress(int progress, int max) {
			// The values are kept in fields so onSaveInstanceState can store them even while no
			// dialog exists.
			this.progress = progress;
			this.maxProgress = max;
			
			if (progressDialog != null)
				progressDialog.updateProgress(progress, max);
		}
		
		protected void showUploadError() {
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
			builder.showDialog(this, -1, Integer.valueOf(R.string.err_file_upload_failed), false, false);
		}

	
	protected void showProgressDialog() {
		progressDialog = new ProgressDialogFragment();
		progressDialog.show(getFragmentManager(), ConfirmDialogBuilder.DIALOG_TAG);
	}
}
}

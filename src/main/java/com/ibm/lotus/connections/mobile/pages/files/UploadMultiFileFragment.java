/*
 * Lets the user rename and upload a batch of picked media files to one folder or community
 * library. onCreateView turns the argument bundles, or saved state, into Photo items and a
 * PhotoAdapter, which shows a thumbnail and an editable name per grid cell. The adapter checks
 * every name for emptiness, bad characters, existing documents and clashes with other names in the
 * batch. Validation results reach the menu through setBusy, where true enables posting. Posting
 * checks community quotas and hands the titles to FileExistenceTask; uploadPhoto then builds a
 * File and FileUploadInfo per photo, merging batch settings from uploadInfo, and starts
 * EditService.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileUpload;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.views.PositionListener;
import com.ibm.lotus.connections.mobile.views.PressRestrictedEditText;
import com.ibm.lotus.connections.mobile.views.Reloadable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class UploadMultiFileFragment extends PostableFragment implements
		AbsListView.RecyclerListener, BusyListener, Reloadable {

	protected GridView photosGrid = null;
	public PhotoAdapter photoAdapter = null;
	private TextView detailsText = null;
	/**
	 * Index of the first photo whose name failed validation in the adapter constructor, or -1 if
	 * none. It is set only there and cleared once the grid has been scrolled to it.
	 */
	private int firstInvalidPosition = -1;
	private String location = null;
	/**
	 * Null or empty means a personal upload; a non-empty value turns on the quota check and sets
	 * the File's library fields.
	 */
	private String communityId = null;
	private String parentFolderId = null;
	/**
	 * Folder visibility from the arguments, defaulting to "private"; getVisibility lets uploadInfo
	 * override it.
	 */
	private String visibility = null;
	/**
	 * Reset on every onCreateView; when set, reload() posts the batch as soon as all names
	 * validate.
	 */
	public boolean uploadWhenReady = false;
	/**
	 * Batch-wide settings, null until assigned from outside this class; getVisibility,
	 * updateDetailsText and buildUploadInfo each treat null as no settings.
	 */
	public FileUploadInfo uploadInfo;

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		uploadWhenReady = false;

		ArrayList<Photo> photoList = null;
		// On first creation the folder, community and visibility come from the first bundle only,
		// since every photo is uploaded to the same place; each bundle becomes one Photo.
		if (savedInstanceState == null) {
			final ArrayList<Bundle> photoBundleList = getArguments()
					.getParcelableArrayList("multiple.file.parcels");
			photoList = new ArrayList<Photo>();
			for (int i = 0; i < photoBundleList.size(); i++) {
				Bundle photoBundle = photoBundleList.get(i);
				if (i == 0) {
					location = photoBundle.getString("com.ibm.lotus.connections.mobile.uploadLocationExtra");
					parentFolderId = photoBundle
							.getString("com.ibm.lotus.connections.mobile.ParentFolderId");
					communityId = photoBundle
							.getString("com.ibm.lotus.connections.mobile.containerIdExtra");

					visibility = photoBundle.getString("com.ibm.lotus.connections.mobile.ParentFolderVisibility", "private");

					// Falls back to the plain "communityId" key when the containerId extra is
					// empty or absent.
					if (TextUtils.isEmpty(communityId)) {
						communityId = photoBundle.getString("communityId");
					}
				}
				photoList.add(new Photo(photoBundle));
			}
		} else {
			// On recreation, restores the photos with the edited titles, flags and cursor
			// positions written by onSaveInstanceState.
			photoList = savedInstanceState.getParcelableArrayList("photos");
			location = savedInstanceState.getString("location");
			communityId = savedInstanceState.getString("communityId");
			parentFolderId = savedInstanceState.getString("parentFolderId");
			visibility = savedInstanceState.getString("visibility");
		}

		// The adapter validates every name in its constructor, setting firstInvalidPosition and
		// the menu state before the grid exists, so scrolling to the bad photo waits for the
		// layout listener below.
		photoAdapter = new PhotoAdapter(container.getContext(), this, photoList);
		photosGrid = (GridView) contentView.findViewById(R.id.photos_grid);
		photosGrid.setAdapter(photoAdapter);
		// Lets onMovedToScrapHeap detach the per-row listeners before a cell is reused.
		photosGrid.setRecyclerListener(this);
		photosGrid
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Selects the first invalid photo once, then clears it so the grid does
						// not keep scrolling back to it.
						if (firstInvalidPosition >= 0) {
							photosGrid.setSelection(firstInvalidPosition);
							firstInvalidPosition = -1;
						}
					}
				});

		this.setupDetailsView();

		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the adapter's live list, including titles typed by the user, so a recreated
		// fragment starts from the edited state.
		outState.putParcelableArrayList("photos", photoAdapter.getPhotos());
		outState.putString("location", location);
		outState.putString("communityId", communityId);
		outState.putString("parentFolderId", parentFolderId);
		outState.putString("visibility", visibility);
	}

	@Override
	protected int getPostTitle() {
		return R.string.upload;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.upload_multi_file_form;
	}

	@Override
	protected int getTitleResId() {
		return R.string.upload_multiple_media_menu_title;
	}

	/**
	 * Precedence is uploadInfo's visibility, then the folder's visibility, then "private"; for
	 * example, a null uploadInfo and a null visibility give "private".
	 */
	protected String getVisibility() {
		String result = null;
		if (uploadInfo != null) {
			result = uploadInfo.getVisibility();
			if (result != null) {
				return result;
			}
		}
		if (visibility == null) {
			result = "private";
		} else {
			result = visibility;
		}
		return result;
	}

	protected void updateDetailsText() {
		// The custom wording is used as soon as any batch setting differs from the default:
		// non-blank tags, any shares, public visibility or add-to-sync; a null uploadInfo keeps
		// the default text.
		boolean useCustomText = false;
		if (uploadInfo != null) {
			useCustomText = (uploadInfo.getTags() != null && !uploadInfo
					.getTags().trim().isEmpty())
					|| uploadInfo.getPersonShares() != null
					|| uploadInfo.getCommunityShares() != null
					|| "public".equals(uploadInfo.getVisibility())
					|| uploadInfo.getAddToSyncAsBoolean();
		}

		final String viewText = getString(useCustomText ? R.string.upload_multiple_media_details_custom
				: R.string.upload_multiple_media_details_default);
		detailsText.setText(getString(
				R.string.upload_multiple_media_details,
				ConnectionsApplication.getUiConfig().formatText(
						viewText)));
	}

	private void setupDetailsView() {
		detailsText = (TextView) contentView
				.findViewById(R.id.upload_details_settings_text);
		updateDetailsText();

		contentView.findViewById(R.id.batch_settings_control)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the batch settings page, index 1 of UploadMultiFileForm's pager.
						UploadMultiFileForm.viewPager.setCurrentItem(1);
					}
				});
	}

	@Override
	protected void onPostSelected() {
		// The menu stays disabled if a quota check stops the post below.
		setMenuEnabled(false);

		int numPhotos = photoAdapter.getCount();
		String[] titles = new String[numPhotos];
		boolean upload2Community = isCommunityUpload();
		// Builds every final file name in adapter order; for community uploads, a true result from
		// checkFileSizeQuota for any photo ends the post at that photo.
		for (int i = 0; i < numPhotos; ++i) {
			Photo photo = (Photo) photoAdapter.getItem(i);
			titles[i] = buildFileName(photo.title, photo.uri, photo.mimeType);

			if (upload2Community
					&& UploadHelpers.checkFileSizeQuota(getActivity(),
							photo.fileSize, titles[i])) {
				return;
			}
		}

		// Passes the community, the folder and every final name, indexed like the adapter's
		// positions.
		new FileExistenceTask(this).execute(communityId, parentFolderId, titles);
	}

	protected void uploadPhoto(String title, Photo photo) {
		// Each call makes a new File with a random id, so the same photo uploaded twice yields two
		// entries.
		File file = createFile(title, photo.uri, photo.mimeType, communityId);
		file.setModifiedAsDate(new Date(System.currentTimeMillis()
				+ 16777216L));

		// The entry URI is the files provider URI with the new file id appended.
		String entryName = Uri.withAppendedPath(FilesProvider.filesUri,
				file.getIdAsString()).toString();

		FileUploadInfo uploadInfo = buildUploadInfo(file, photo);
		String extraUri = MediaFiles.relocateMediaFile(photo.uri,
				file.getTitle().getText(), file.getVersionLabelAsFloat());
		Intent intent = createUploadIntent(entryName, extraUri, uploadInfo,
				null);
		// The upload runs in EditService; the hosting activity is finished right after the service
		// is started.
		getActivity().startService(intent);

		getActivity().finish();
	}

	protected Intent createUploadIntent(String entryUri, String extraUri,
			FileUploadInfo uploadInfo, String thumbnailPath) {
		Intent intent = new Intent(getActivity(), EditService.class);
		intent.putExtra("transactionClassName",
				FileUpload.class.getName());

		// Photo and video types from the fragment arguments are copied onto the upload info only
		// when they are non-empty.
		if (!TextUtils.isEmpty(getArguments().getString("com.ibm.lotus.connections.mobile.PhotoType"))) {
			uploadInfo.setPhotoType(getArguments().getString("com.ibm.lotus.connections.mobile.PhotoType"));
		}
		if (!TextUtils.isEmpty(getArguments().getString("com.ibm.lotus.connections.mobile.VideoType"))) {
			uploadInfo.setVideoType(getArguments().getString("com.ibm.lotus.connections.mobile.VideoType"));
		}

		// A null path leaves the info unchanged; uploadPhoto always passes null.
		if (thumbnailPath != null) {
			uploadInfo.setVideoThumbnailPath(thumbnailPath);
		}

		intent.putExtra("entry_uri", entryUri);
		intent.putExtra("extra_uri", extraUri);
		intent.putExtra("model", uploadInfo);

		return intent;
	}

	/**
	 * The local uploadInfo shadows the field: per-file values come from the photo and this
	 * fragment, then batch settings from this.uploadInfo are copied on top when present. Every
	 * upload is a new file, never a new version.
	 */
	private FileUploadInfo buildUploadInfo(File file, final Photo photo) {
		FileUploadInfo uploadInfo = new FileUploadInfo();
		uploadInfo.setFile(file);
		uploadInfo.setGalleryId(photo.galleryId);
		uploadInfo.setObjectType(photo.photoType);
		uploadInfo.setUploadNewVersion(false);
		uploadInfo.setCreateNewVersion(false);
		uploadInfo.setVisibility(getVisibility());
		
		uploadInfo.setParentFolderId(parentFolderId);

		if (this.uploadInfo != null) {
			uploadInfo.setTags(this.uploadInfo.getTags());
			uploadInfo.setEncrypt(this.uploadInfo.getEncryptAsBoolean());
			uploadInfo.setAddToSync(this.uploadInfo.getAddToSyncAsBoolean());
			uploadInfo.setAllowExternalSharing(this.uploadInfo
					.getAllowExternalSharing());
			uploadInfo.setDescription(this.uploadInfo.getDescription());
			uploadInfo.setPersonShares(this.uploadInfo.getPersonShares());
			uploadInfo.setCommunityShares(this.uploadInfo.getCommunityShares());
		}
		return uploadInfo;
	}

	private File createFile(String title, String uri, String mimeType,
			String communityId) {
		File file = new File();

		EditService.fillEntryText(file, buildFileName(title, uri, mimeType),
				null);

		// Uses the same visibility precedence as buildUploadInfo, so the File and its upload info
		// agree.
		file.setVisibility(getVisibility());

		// A fresh random id for each file; uploadPhoto also uses it to name the provider entry.
		file.setId(UUID.randomUUID().toString());
		file.setPermissions("AddChild, Delete, Purge, EditProperties, EditContent, Edit, ViewProperties, ViewContent, View, GrantAccess, GrantAccessView, GrantAccessEdit");
		file.setType(mimeType);
		// The summary reuses whatever content fillEntryText set.
		file.setSummary(file.getContent());

		// Only community uploads get library fields; a personal upload leaves them unset.
		if (!TextUtils.isEmpty(communityId)) {
			file.setCommunityIdAsString(communityId);
			file.setLibraryId(communityId);
			file.setLibraryType("communityFiles");
		}

		return file;
	}

	/**
	 * title must be non-null because it is trimmed before the extension is ensured; validateName
	 * rejects empty names before calling this.
	 */
	private static final String buildFileName(String title, String uri,
			String mimeType) {
		return FileActions.ensureExtension(title.trim(), uri, mimeType);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Removes the TextWatcher that getView stored under this tag; otherwise a reused cell
		// would keep the old row's watcher and write edits into the wrong Photo.
		ListedEditText editText = (ListedEditText) view
				.findViewById(R.id.filename_edittext);
		Object tag = editText.getTag(R.id.filename_edittext);
		if (tag instanceof TextWatcher) {
			TextWatcher textWatcher = (TextWatcher) tag;
			editText.removeTextChangedListener(textWatcher);
		}
		editText.setTag(null);
		// Drops the cursor listener, which still points at the old row's Photo.
		editText.setOnSelectionChangedListener(null);
	}

	public static class ListedEditText extends PressRestrictedEditText {

		/**
		 * Told of every cursor move, so a row can keep its cursor position when it is rebound.
		 */
		private PositionListener onSelectionChangedListener;

		public ListedEditText(Context context) {
			super(context);
		}

		public ListedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ListedEditText(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public void setOnSelectionChangedListener(PositionListener listener) {
			onSelectionChangedListener = listener;
		}

		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			if (onSelectionChangedListener != null) {
				onSelectionChangedListener.onPositionChanged(selStart);
			}
		}

		@Override
		protected void onFocusChanged(boolean focused, int direction,
				Rect previouslyFocusedRect) {
			// When focus leaves a field that shows an error, onFinishTemporaryDetach runs on the
			// view before the normal focus handling.
			if (!focused && getError() != null) {
				super.onFinishTemporaryDetach();
			}
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	/**
	 * Holds the batch's Photo list and the name rules; results set each photo's selected flag and
	 * reach the fragment's menu through callback.setBusy.
	 */
	public class PhotoAdapter extends BaseAdapter {

		private Context context = null;
		private ArrayList<Photo> photos = new ArrayList<Photo>();
		private BusyListener callback = null;

		public PhotoAdapter(Context context, BusyListener callback,
				ArrayList<Photo> photoList) {
			this.context = context;
			this.callback = callback;

			// Each photo is validated while the list is still being filled, so the in-batch
			// duplicate check sees only earlier photos; for example, with titles "x" and "x",
			// index 0 passes and index 1 fails and becomes firstInvalidPosition.
			boolean valid = true;
			int numPhotos = photoList.size();
			for (int i = 0; i < numPhotos; ++i) {
				Photo photo = photoList.get(i);
				photos.add(photo);

				if (!validateName(i, null, photo, null)) {
					if (firstInvalidPosition == -1) {
						firstInvalidPosition = i;
					}
					valid = false;
				}
			}

			// Overrides whatever the per-photo setSelected calls left: the menu ends up enabled
			// only when every photo passed.
			if (valid) {
				callback.setBusy(true);
			} else {
				callback.setBusy(false);
			}

		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<Photo> getPhotos() {
			return photos;
		}

		/**
		 * Sets the flag without revalidating or redrawing; validateName then reports a confirmed
		 * name as a duplicate.
		 */
		public void markNameConfirmed(int position) {
			photos.get(position).nameConfirmed = true;
		}

		/**
		 * Deselecting always disables the menu. Selecting scans from index 0 and stops at the
		 * first photo that is unselected or already confirmed, disabling the menu; reaching the
		 * end leaves it enabled. For example, with three photos and index 1 unselected, index 0
		 * gives true, then index 1 gives false and the scan stops.
		 */
		public void setSelected(int position, boolean selected) {
			photos.get(position).selected = selected;
			if (selected) {
				for (int i = 0; i < photos.size(); ++i) {
					if (photos.get(i).selected && !photos.get(i).nameConfirmed) {
						callback.setBusy(true);
					} else {
						callback.setBusy(false);
						return;
					}
				}
			} else {
				callback.setBusy(false);
			}
		}

		private boolean validateName(int position, EditText editText,
				Photo photo, String textOverride) {
			// editText is null in bulk checks from the constructor and reload(), where only the
			// selected flag and the return value matter.
			boolean updateEditText = editText != null;
			String name = textOverride != null ? textOverride : photo.title;

			// The checks run in this order; each failure sets an error on the field when one is
			// given, deselects the photo and returns false.
			if (TextUtils.isEmpty(name)) {
				if (updateEditText) {
					editText.setError(TextFormatUtils
							.errorText(getString(R.string.err_file_name_required)));
				}
				setSelected(position, false);
				return false;
			}

			String titles[] = { buildFileName(name, photo.uri, photo.mimeType) };
			if (!FileActions.isValidFileName(titles[0])) {
				if (updateEditText) {
					editText.setError(TextFormatUtils
							.errorText(getString(R.string.err_create_file_bad_character)));
				}
				setSelected(position, false);
				return false;
			}

			// A non-null result means a document with this final name already exists in the same
			// community and folder.
			if (FileActions.queryDocuments(context, communityId,
					parentFolderId, titles[0]) != null) {
				if (updateEditText) {
					String errText = getString(R.string.upload_multiple_media_duplicate_name);
					editText.setError(TextFormatUtils.errorText(errText));
				}
				setSelected(position, false);
				return false;
			}

			// Only unconfirmed names reach the in-batch check; a name already marked confirmed
			// skips it and is reported as a duplicate below.
			if (!photos.get(position).nameConfirmed) {
				// another photo in this batch already uses the same name
				for (int i = 0; i < getCount(); i++) {
					// Compares the trimmed name with the other photos' titles as typed, before any
					// extension is added.
					if (i != position && name.equals(((Photo) getItem(i)).title)) {
						String errText = getString(R.string.upload_multiple_media_duplicate_name);
						if (updateEditText) {
							editText.setError(TextFormatUtils.errorText(errText));
						}
						setSelected(position, false);
						return false;
					}
				}

				if (updateEditText) {
					if (editText.getError() != null) {
						editText.setError(null);
					}
				}
				setSelected(position, true);
				return true;

			}

			// Reached only when nameConfirmed is set.
			String errText = getString(R.string.upload_multiple_media_duplicate_name);
			if (updateEditText) {
				editText.setError(TextFormatUtils.errorText(errText));
			}
			setSelected(position, false);

			return false;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_preview, parent, false);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.photo_img);

			final ListedEditText editText = (ListedEditText) convertView
					.findViewById(R.id.filename_edittext);

			final Photo photo = (Photo) getItem(position);

			// Loading the thumbnail can replace photo.uri and photo.mimeType, which the name check
			// uses, so it runs before validation.
			Bitmap bitmap = loadThumbnail(photo, position);

			imageView.setImageBitmap(bitmap);
			// The text is set before this binding's TextWatcher is added, so rebinding does not
			// count as an edit and does not clear nameConfirmed.
			editText.setText(photo.title);
			// Clamps the saved cursor to the title length; for example, a cursor of 10 on "ab"
			// becomes 2.
			photo.cursorPosition = Math.min(photo.cursorPosition, editText
					.getText().length());
			editText.setSelection(photo.cursorPosition);
			// Keeps the cursor per photo so it survives cell reuse and state saves.
			editText.setOnSelectionChangedListener(new PositionListener() {
				@Override
				public void onPositionChanged(final int p) {
					photo.cursorPosition = p;
				}
			});

			// Validates against the field so the error and the selected flag match the current
			// title on every bind.
			if (validateName(position, editText, photo, null)
					&& photo.nameConfirmed) {
				editText.setError(TextFormatUtils
						.errorText(getString(R.string.upload_multiple_media_duplicate_name)));
				setSelected(position, false);
				photosGrid.setSelection(position);
			}

			TextWatcher textWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any edit clears the confirmation, stores the trimmed title and revalidates,
					// which updates the menu through setSelected.
					photo.nameConfirmed = false;
					photo.title = s.toString().trim();
					validateName(position, editText, photo, s.toString().trim());
				}
			};

			editText.addTextChangedListener(textWatcher);
			// Stored so onMovedToScrapHeap can remove exactly this watcher.
			editText.setTag(R.id.filename_edittext, textWatcher);

			return convertView;
		}

		private Bitmap loadThumbnail(Photo photo, int photoIndex) {
			Bitmap bitmap = null;
			// A null uri or an IOException leaves the cell without an image.
			if (photo.uri != null) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					Uri uri = Uri.parse(photo.uri);
					// A URI with no scheme, such as a plain file path, is parsed again after
					// Uri.encode.
					if (uri.isRelative()) {
						uri = Uri.parse(Uri.encode(photo.uri));
					}

					// getMaxImageSize() bounds the decode; it is 1024 here and can be overridden.
					Bitmap decodedBitmap = BitmapUtils.decodeSampledBitmap(
							getActivity(), uri, 0, getMaxImageSize(), options);

					bitmap = BitmapUtils.transformBitmap(decodedBitmap,
							BitmapUtils.getOrientationMatrix(photo.uri));

					// options holds the decoded MIME type only when decoding produced a bitmap.
					if (decodedBitmap != null) {
						photo.mimeType = options.outMimeType;
					}

					// the image was rotated, keep the rotated copy for upload
					if (decodedBitmap != bitmap) {
						// The snapshot replaces photo.uri, so later binds and the upload read the
						// saved JPEG instead of the source.
						saveSnapshot(bitmap, photo, photoIndex);
					}
				} catch (IOException ioe) {
				}
			}
			return bitmap;
		}
	}

	/**
	 * One batch item: source fields from the picker bundle plus the editing state (title,
	 * selected, nameConfirmed, cursorPosition) that must survive recreation.
	 */
	public static class Photo implements Parcelable {
		public String title = null;
		public String uri = null;
		public String mimeType = null;
		public String galleryId = null;
		public String photoType = null;
		public boolean selected = false;
		public boolean nameConfirmed = false;
		public int cursorPosition = 0;
		public long fileSize;

		/**
		 * The editing state starts cleared; a missing fileSize reads as 0.
		 */
		public Photo(Bundle photoBundle) {
			this.title = photoBundle.getString("com.ibm.lotus.connections.mobile.titleExtra");
			this.uri = photoBundle.getString("com.ibm.lotus.connections.mobile.uriExtra");
			this.mimeType = photoBundle.getString("com.ibm.lotus.connections.mobile.typeExtra");
			this.galleryId = photoBundle.getString("com.ibm.lotus.connections.mobile.GalleryId");
			this.photoType = photoBundle.getString("com.ibm.lotus.connections.mobile.PhotoType");
			this.fileSize = photoBundle.getLong("fileSize");
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them: five strings, two booleans,
		 * the size, then the cursor; changing one side requires changing the other.
		 */
		public Photo(Parcel parcel) {
			String[] stringArray = new String[5];
			parcel.readStringArray(stringArray);
			this.title = stringArray[0];
			this.uri = stringArray[1];
			this.mimeType = stringArray[2];
			this.galleryId = stringArray[3];
			this.photoType = stringArray[4];

			boolean[] booleanArray = new boolean[2];
			parcel.readBooleanArray(booleanArray);
			this.selected = booleanArray[0];
			this.nameConfirmed = booleanArray[1];
			this.fileSize = parcel.readLong();
			this.cursorPosition = parcel.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			String[] stringArray = new String[] { this.title, this.uri,
					this.mimeType, this.galleryId, this.photoType };
			dest.writeStringArray(stringArray);

			boolean[] booleanArray = new boolean[] { this.selected,
					this.nameConfirmed };
			dest.writeBooleanArray(booleanArray);
			dest.writeLong(fileSize);
			dest.writeInt(this.cursorPosition);
		}

		public static final Creator<Photo> CREATOR = new Creator<Photo>() {

			@Override
			public Photo createFromParcel(Parcel source) {
				return readPhoto(source);
			}

			private Photo readPhoto(Parcel source) {
				return new Photo(source);
			}

			@Override
			public Photo[] newArray(int size) {
				return newPhotoArray(size);
			}

			private Photo[] newPhotoArray(int size) {
				return new Photo[size];
			}
		};

	}

	/**
	 * Decides both the quota check in onPostSelected and the library fields in createFile.
	 */
	protected boolean isCommunityUpload() {
		return !TextUtils.isEmpty(communityId);
	}

	protected int getMaxImageSize() {
		return 1024;
	}

	/**
	 * Files are named by grid index, so each position reuses one snapshot file in the media
	 * directory; on failure photo.uri keeps its previous value.
	 */
	protected void saveSnapshot(Bitmap bitmap, Photo photo, int index) {
		try {
			java.io.File file = new java.io.File(MediaFiles.getMediaDirectory(false),
					"snapshot" + index + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// JPEG at quality 100; the stream is closed even if compression throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
			photo.uri = file.getAbsolutePath();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void setBusy(boolean busy) {
		// Ignored while the fragment is not attached; true enables the post menu and false
		// disables it.
		if (isAdded()) {
			setMenuEnabled(busy);
		}
	}

	@Override
	public void reload() {
		updateDetailsText();

		boolean valid = true;
		int numPhotos = photoAdapter.getCount();
		for (int i = 0; i < numPhotos; ++i) {
			Photo photo = (Photo) photoAdapter.getItem(i);
			if (!photoAdapter.validateName(i, null, photo, null)) {
				photosGrid.setSelection(i);
				valid = false;
				break;
			}
		}

		if (valid) {
			setBusy(true);
			if (uploadWhenReady) {
				onPostSelected();
			}
		} else {
			setBusy(false);
		}
	}
}

/*
 * Builds the screen for writing and sharing a status update, with an optional file or image
 * attachment, an optional place name and a chosen audience. Views are wired in onViewCreated,
 * which then restores saved state. Picker, camera and search screens report back through
 * onActivityResult, which either sets the audience or attaches a file after a background copy and
 * a library-quota check. Location fixes go through onLocationChanged and updateLocation, which
 * turns a fix into an address on a background task. The title, fileUri and mimeType fields
 * together hold the attachment, and submitPost turns them into a transfer handed to a service
 * before the activity closes.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.async.CreateFileTask;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.PermissionFragment;
import com.ibm.lotus.connections.mobile.pages.activitystreams.MentionSupport;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.CommunitiesSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ContactsSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ProfilesSearchActivity;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.LibraryUsage;
import com.ibm.lotus.connections.mobile.support.LocationRationaleDialog;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.QuotaCallback;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.BottomSheetDialogBase;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;
import com.ibm.lotus.connections.mobile.views.PressRestrictedTextView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import pub.devrel.easypermissions.AfterPermissionGranted;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own location listener, its own text watcher for the input box and its own click
 * handler for the attach, camera, remove and location controls.
 */
public class StatusUpdateFragment extends PermissionFragment implements LocationListener,
	TextWatcher, View.OnClickListener {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, "
			+ "Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted "
			+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract "
			+ "with Example Corp.";

	private static final String FILE_COPY_TASK_INTENT = "filename.async.task.extra";

	/**
	 * Whether the input holds anything besides spaces and newlines; onCreateOptionsMenu reads it
	 * to enable the share item.
	 */
	private boolean canPost;
	/**
	 * The person or community picked from a search screen, kept together with targetType so
	 * setTarget can rebuild targetUri after a restore.
	 */
	private SearchResult target;
	/**
	 * Feed address the post goes to; setTarget sets it and it is null until setTarget first runs.
	 */
	private Uri targetUri;
	/**
	 * 1000 means a person, 1001 a community and anything else everyone; these values match the
	 * search request codes, so a search result's request code doubles as its target type.
	 */
	private int targetType;
	private Context context;
	private Uri fileUri;
	/**
	 * Display name of the attachment; while it is non-null a file counts as attached, and
	 * updateVisibility hides the attach and camera buttons.
	 */
	private String title;
	private String mimeType;
	private Uri entryUri;
	private String subject;
	private String text;
	private RelativeLayout imageLayout;
	private ImageView imagePreview;
	private ImageView removeImage;
	private ImageButton attachButton;
	private ImageButton cameraButton;
	private ImageView attachmentPreview;
	private TextView profileName;
	private PressRestrictedMultiAutoCompleteTextView textInput;
	private LinearLayout locationLayout;
	private LinearLayout attachmentLayout;
	private ImageView removeAttachment;
	private ImageButton locationButton;
	private TextView locationText;
	private ImageView removeLocation;

	/**
	 * Addresses from the last geocode; a non-null list makes startLocationListening skip the
	 * progress animation.
	 */
	private List<Address> locationAddresses;
	/**
	 * True while location updates are wanted; it decides whether the location parts of the state
	 * are saved and whether the location button stops or starts listening.
	 */
	private boolean locationListening;
	private Location location;
	/**
	 * Pending reverse-geocode; updateLocation cancels it before starting another, so a stale
	 * result cannot overwrite a newer one.
	 */
	private AsyncTask<Location, Integer, List<Address>> geocodeTask;
	private TextView targetText;
	private TextView attachmentName;
	private TextView addLocation;
	private LinearLayout addToPostLayout;
	private LinearLayout addLocationLayout;
	private View targetLayout;
	private View postHeader;
	private boolean noProfilePhoto = false;
	/**
	 * Intent of the attachment being copied; it is saved with the state so an unfinished copy can
	 * be restarted after recreation.
	 */
	protected Intent attachmentIntent;
	private CreateFileTask fileCopyTask;
	private RenameAttachmentDialog errorDialog;
	/**
	 * Set only when the server exposes geolocation; it switches updateVisibility and the restore
	 * code between the layouts with and without location.
	 */
	private boolean geocoderAvailable = false;
	private BottomSheetDialogBase dialog;
	/**
	 * Set when read-storage permission comes back, so that onResume shows the attach dialog.
	 */
	private boolean pendingAttachDialog = false;

	/**
	 * Packs the entry address, subject and text into the arguments under the keys that onCreate
	 * reads back.
	 */
	public static StatusUpdateFragment newInstance(Uri entryUri, String subject, String text) {
		StatusUpdateFragment fragment = new StatusUpdateFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
		args.putString(Intent.EXTRA_SUBJECT, subject);
		args.putString(Intent.EXTRA_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// A null entry address means no fixed target, and setupTargetViews then offers the
		// audience menu.
		entryUri = (Uri) args.getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
		subject = args.getString(Intent.EXTRA_SUBJECT);
		text = args.getString(Intent.EXTRA_TEXT);
		context = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_post_update, container, false);
	}

	/**
	 * Order matters: all views are looked up and visibility is set before saved state is read, and
	 * setTarget runs last so a restored target overrides the default.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setupViews(view);

		Profile userProfile = ProfileHelper.loadCurrentUserProfile(context);
		if (userProfile != null) {
			ProfileHelper.showPhoto((ImageView) view.findViewById(R.id.itemIcon),
				userProfile.getImageLink(),
				ProfileHelper.createStrokedCallback(R.dimen.profile_header_image_stroke_size, R.color.WHITE, Color.TRANSPARENT));
			noProfilePhoto = false;
		} else {
			((ImageView) view.findViewById(R.id.itemIcon)).setImageDrawable(new PlaceholderDrawable(R.drawable.no_photo_person_64));
			noProfilePhoto = true;
		}

		if (AccountManager2.getActivePerson() != null) {
			profileName.setText(AccountManager2.getActivePerson().getName());
		} else {
			profileName.setText("Guest");
		}
		
		// Without a subject the hint falls back to the generic status prompt.
		if (subject == null) {
			subject = getString(R.string.update_post_status_hint);
		}
		
		setupLocationViews(view);
		setupTargetViews(view);
		updateVisibility();

		textInput.setHint(subject);
		textInput.addTextChangedListener(this);

		// Restored values overwrite the arguments; the text comes from the saved input rather than
		// the original EXTRA_TEXT.
		if (savedInstanceState != null) {
			targetType = savedInstanceState.getInt("targetType");
			target = savedInstanceState.getParcelable("target");
			fileUri = (Uri) savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra");
			mimeType = savedInstanceState.getString("com.ibm.lotus.connections.mobile.typeExtra");
			title = savedInstanceState.getString("com.ibm.lotus.connections.mobile.titleExtra");
			textInput.setText(savedInstanceState.getString("com.ibm.lotus.connections.mobile.textExtra"));

			if (title != null) {
				updateAttachmentName(title);
			}

			locationListening = savedInstanceState.getBoolean("locationListening", false);
			if (locationListening) {
				location = (Location) savedInstanceState.getParcelable("location");
				locationText.setText(savedInstanceState.getCharSequence("locationText"));
				locationAddresses = savedInstanceState.getParcelableArrayList("locationAddress");
				locationLayout.setVisibility(View.VISIBLE);
				locationButton.setVisibility(View.GONE);
			}
			
			// With a geocoder, an empty restored place name clears the location and a non-empty
			// one re-runs updateLocation with the saved fix.
			if (geocoderAvailable) {
				if (locationText.getText().length() == 0) {
					locationLayout.setVisibility(View.GONE);
					updateLocation(null, context);
				}
				else {
					locationLayout.setVisibility(View.VISIBLE);
					updateLocation(location, context);
				}

				addToPostLayout.setVisibility(location == null || title == null ? View.VISIBLE : View.GONE);
			} else {
				addToPostLayout.setVisibility(title == null ? View.VISIBLE : View.GONE);
				locationLayout.setVisibility(View.GONE);
			}
			
			// A copy cancelled in onSaveInstanceState is started again here, unless its error
			// dialog was already shown, which showErrorDialog marks with attachmentDialogShown.
			attachmentIntent = (Intent) savedInstanceState.getParcelable(FILE_COPY_TASK_INTENT);
			if (attachmentIntent != null && !attachmentIntent.getBooleanExtra("attachmentDialogShown", false)) {
				startFileCopy(attachmentIntent);
			}

		} else {
			textInput.setText(text);
		}
		
		setTarget(targetType, target);
		updateSubmitState();
		
		// A server setting not fetched yet counts as off; once fetched it applies the next time
		// this view is built.
		if (ActivityStreamHelper.isAtMentionsEnabled(null)) {
			MentionSupport.attach(textInput);
		}
		
		// Passing true only dismisses an attach dialog left open from before; it never opens one.
		toggleAttachDialog(true);
	}

	/**
	 * Detaches mention support and stops location updates, so the fragment no longer receives
	 * fixes once its views are gone.
	 */
	@Override
	public void onDestroyView() {
		MentionSupport.detach(textInput);
		stopLocationUpdates();
        super.onDestroyView();
    }

	/**
	 * The shared save menu is reused: refresh and search are hidden, and the post item is
	 * relabelled Share and enabled from canPost.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.save_menu, menu);
		menu.findItem(R.id.menu_refresh).setVisible(false);
		menu.findItem(R.id.menu_search).setVisible(false);
		MenuItem postMenuItem = menu.findItem(R.id.menu_post);
		postMenuItem.setTitle(R.string.share);
		postMenuItem.setEnabled(canPost);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		// Posts to the audience chosen by setTarget, not straight to entryUri.
		if (item.getItemId() == R.id.menu_post) {
			submitPost(targetUri);
			result = true;
		}
		else {
			result = (super.onOptionsItemSelected(item));
		}
		
		return result;
	}

	/**
	 * The location fields are saved only while listening, which is why onViewCreated reads them
	 * only when locationListening was restored as true.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("targetType", targetType);
		outState.putParcelable("target", target);
		outState.putParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra", fileUri);
		outState.putString("com.ibm.lotus.connections.mobile.typeExtra", mimeType);
		outState.putString("com.ibm.lotus.connections.mobile.titleExtra", title);
		outState.putString("com.ibm.lotus.connections.mobile.textExtra", textInput.getText().toString());
		if (locationListening) {
			outState.putBoolean("locationListening", locationListening);
			outState.putParcelable("location", location);
			outState.putCharSequence("locationText", locationText.getText());
			if (locationAddresses != null) {
				outState.putParcelableArrayList("locationAddress", new ArrayList<Address>(locationAddresses));
			}
		}
		
		// A running copy is cancelled rather than saved; the saved attachmentIntent lets
		// onViewCreated start it again.
		if (fileCopyTask != null) {
			fileCopyTask.cancel(true);
		}
		
		if (attachmentIntent != null) {
			outState.putParcelable(FILE_COPY_TASK_INTENT, attachmentIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the dialog that onRequestPermissionsResult asked for, once the fragment has
		// resumed.
		if (pendingAttachDialog) {
			toggleAttachDialog(false);
			pendingAttachDialog = false;
		}
		// The context is fetched again on each resume because the location and toast code depend
		// on it.
		context = getContext();
	}

	/**
	 * Looks up the shared views and decides whether attaching is possible at all.
	 */
	private void setupViews(View view) {
		ServerConfig config = ServerConfig.getCurrentInstance();
		imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
		imagePreview = (ImageView) view.findViewById(R.id.imagePreview);
		removeImage = (ImageView) view.findViewById(R.id.removeImage);
		attachButton = (ImageButton) view.findViewById(R.id.attachButton);
		cameraButton = (ImageButton) view.findViewById(R.id.cameraButton);
		attachmentPreview = (ImageView) view.findViewById(R.id.attachmentPreview);
		attachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentLayout);
		attachmentName = (TextView) view.findViewById(R.id.attachmentName);
		removeAttachment = (ImageView) view.findViewById(R.id.removeAttachment);
		addToPostLayout = (LinearLayout) view.findViewById(R.id.addToPostLayout);
		targetLayout = view.findViewById(R.id.targetLayout);
		postHeader = view.findViewById(R.id.postHeader);
		textInput = (PressRestrictedMultiAutoCompleteTextView) view.findViewById(R.id.text);
		profileName = (PressRestrictedTextView) view.findViewById(R.id.profileName);
		targetText = (TextView) view.findViewById(R.id.targetText);

		boolean shareAllowed;
		// Which setting allows sharing depends on the environment: file sharing in one, sharing
		// with the public in the other.
		if (config.isLotusLiveEnvironment()) {
			shareAllowed = config.isShareFilesAllowed();
		} else {
			shareAllowed = config.isShareWithPublicAllowed();
		}

		// Both attach buttons are hidden, and no click handlers are set, if the files service,
		// import, updates with uploads or sharing is not allowed, or if no import source (camera,
		// gallery or storage) is allowed.
		if (!config.hasService("files") || !config.isImportAllowed()
				|| !config.isUpdatesWithUploadAllowed()
				|| !shareAllowed
				|| (!config.isImportFromCameraAllowed() && !config.isImportFromGalleryAllowed() && !config.isImportFromSdCardAllowed())) {
			attachButton.setVisibility(View.GONE);
			cameraButton.setVisibility(View.GONE);
		} else {
			removeImage.setOnClickListener(this);
			attachButton.setOnClickListener(this);
			cameraButton.setOnClickListener(this);
			removeAttachment.setOnClickListener(this);
		}
	}

	/**
	 * Finds the location views; the controls are enabled only when the server exposes geolocation.
	 */
	private void setupLocationViews(View view) {
		addLocation = (TextView) view.findViewById(R.id.addlocation);
		locationLayout = (LinearLayout) view.findViewById(R.id.locationLayout);
		locationButton = (ImageButton) view.findViewById(R.id.locationButton);
		locationText = (TextView) view.findViewById(R.id.locationText);
		removeLocation = (ImageView) view.findViewById(R.id.removeLocation);
		addLocationLayout = (LinearLayout) view.findViewById(R.id.addLocationLayout);

		ServerConfig config = ServerConfig.getCurrentInstance();
		if (config.isGeoLocationExposed()) {
			geocoderAvailable = true;
			boolean isPresent = true;
			
			// Geocoder.isPresent() is called by reflection; on failure the geocoder is assumed present
			try {
				Method isPresentMethod = Geocoder.class.getMethod("isPresent", (Class[]) null);
				isPresent = (Boolean) isPresentMethod.invoke(null, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The location button and text are hidden only when all three hold: no geocoder, no
			// stored addresses and no enabled provider.
			if (!isPresent && locationAddresses == null && locationManager.getProviders(true).size() <= 0) {
				AppLogger.logFine("No enabled location providers");
				locationButton.setVisibility(View.GONE);
				locationText.setVisibility(View.GONE);
			} else {
				locationButton.setVisibility(View.VISIBLE);
				locationButton.setOnClickListener(this);
				addLocationLayout.setOnClickListener(this);
				locationText.setVisibility(View.VISIBLE);
				removeLocation.setOnClickListener(this);
			}
		}
	}

	/**
	 * When no entry address was given, the header becomes a menu that chooses everyone, a person
	 * or a community as the audience.
	 */
	private void setupTargetViews(View view) {
		if (entryUri == null) {
			postHeader.setVisibility(View.VISIBLE);
			targetLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(context, targetText);
					MenuInflater inflater = popupMenu.getMenuInflater();
					inflater.inflate(R.menu.update_target_menu, popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.everyone_menu_selection:
								// Everyone applies at once, while the person and community choices
								// open search screens whose results come back through
								// onActivityResult.
								setTarget(1002, null);
								break;
							case R.id.person_menu_selection:
								// Profile search is preferred; the contacts search is used only if
								// the profiles service is missing and the people service exists.
								if (ServerConfig.getCurrentInstance().hasService("profiles")) {
									startActivityForResult(new Intent(context,
										ProfilesSearchActivity.class),
										1000);
								} else if (ServerConfig.getCurrentInstance().hasService("people")) {
									startActivityForResult(new Intent(context,
											ContactsSearchActivity.class),
											1000);
								}
								break;
							case R.id.community_menu_selection:
								startActivityForResult(new Intent(context,
									CommunitiesSearchActivity.class),
									1001);
								break;
							}
							return true;
						}
					});
					
					popupMenu.show();
				}
			});
		}
	}

	/**
	 * Applies the visibility rules from the attachment and location state; it runs again after
	 * every attach, remove or location change.
	 */
	private void updateVisibility() {
		// The attachment controls change only while a profile photo was loaded; the camera button
		// shows whenever nothing is attached, and the attach button also needs storage import to
		// be allowed.
		if (!noProfilePhoto) {
			ServerConfig config = ServerConfig.getCurrentInstance();
			boolean hasSdCard = false;
			if (config != null) {
				hasSdCard = config.isImportFromSdCardAllowed();
			}
			attachButton.setVisibility((hasSdCard && title == null) ? View.VISIBLE : View.GONE);
			cameraButton.setVisibility((title == null ? View.VISIBLE : View.GONE));
			// Images get the large preview and any other type the small attachment row.
			imageLayout.setVisibility((title != null && mimeType.startsWith("image")) ? View.VISIBLE : View.GONE);
			attachmentLayout.setVisibility((title != null && !mimeType.startsWith("image")) ? View.VISIBLE : View.GONE);
		}
		
		// With a geocoder, the add-to-post row stays visible until both a location and an
		// attachment exist, and the location button shows only while there is no fix.
		if (geocoderAvailable) {
			addToPostLayout.setVisibility((location == null || title == null) ? View.VISIBLE : View.GONE);
			addLocation.setVisibility((noProfilePhoto || title != null) ? View.VISIBLE : View.GONE);
			locationButton.setVisibility(location == null ? View.VISIBLE : View.GONE);
		} else {
			addToPostLayout.setVisibility((title == null ? View.VISIBLE : View.GONE));
			addLocation.setVisibility(View.GONE);
			locationButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from the attach, camera, remove and location controls all arrive here, and the
		// view id picks the action.
		switch (v.getId()) {
		case R.id.attachButton:
			// Sets up the upload menu for one saved file, with video and picture capture turned
			// off; this fragment is stored in the bundle as the target for the result.
			Bundle args = new Bundle();
			args.putInt("title", R.string.upload_media_menu_choose_saved_file);
			args.putBoolean("filePickerEnabled", true);
			args.putBoolean("singleUploadOnly", true);
			args.putBoolean("videoEnabled", false);
			args.putBoolean("pictureEnabled", false);
			getFragmentManager().putFragment(args, "targetFragment", this);
			args.putBoolean("targetActivity", true);
			UploadHelpers.showUploadMenuForFragment(StatusUpdateFragment.this, args);
			break;
		case R.id.cameraButton:
			ViewUtils.hideKeyboard(textInput);
			// False asks toggleAttachDialog to show the attach dialog when none is open.
			toggleAttachDialog(false);
			break;
		case R.id.removeImage:
		case R.id.removeAttachment:
			updateAttachmentName((String) null);
			break;
		// Removing the location clears it and then falls through to the location-button case,
		// which stops listening if it was on or starts a new request if it was off.
		case R.id.removeLocation:
			updateLocation(null, context);
			updateVisibility();
		case R.id.locationButton:
		case R.id.addLocationLayout:
			if (locationListening) {
				locationListening = false;
				updateLocation(null, context);
				stopLocationUpdates();
			} else {
				requestLocation();
			}
			break;
		}
	}

	/**
	 * True dismisses an open dialog and does nothing else; false shows a new dialog only when none
	 * is open and read-storage permission is already held.
	 */
	public void toggleAttachDialog(boolean show) {
		boolean shouldShow = !show;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		// Find the open dialog, if any
		dialog = (BottomSheetDialogBase) getFragmentManager().findFragmentByTag(LocationRationaleDialog.class.getName());

		if (dialog != null) {
			// Dialog open already - dismiss it
			dialog.dismiss();
		} else if (shouldShow) {
			// No dialog open - show a new one once storage access is granted
			dialog = LocationRationaleDialog.newInstance();
			// If permission is not held, the request goes out with code 1420 and the dialog is
			// shown later through onRequestPermissionsResult and onResume.
			if (PermissionHelper.requestReadStoragePermission(context, this, 1420)) {
				dialog.setTargetFragment(this, 0);
				dialog.show(getActivity().getSupportFragmentManager(), LocationRationaleDialog.class.getName());
			}
		}

		if (!ft.isEmpty()) {
			ft.commit();
		}
	}

	/**
	 * Handles results from the location settings, search, camera and file pickers; the local title
	 * shadows the field until attachFile stores it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String type = null;
		Uri uri = null;
		String title = null;
		SearchResult result = null;

		// Back from location settings, listening is retried if location is no longer off; this
		// runs whatever the result code is.
		if (requestCode == 4360) {
			try {
				int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
					requestLocation();
				}
			} catch (Settings.SettingNotFoundException e) {
				AppLogger.logFine("SettingNotFoundException attempting to launch location settings");
			}
		}

		if (resultCode != Activity.RESULT_CANCELED) {
			if (intent != null) {
				result = intent.getParcelableExtra("com.ibm.lotus.connections.mobile.result");
			}
			
			// Any result that carries a search result is taken as an audience choice, and its
			// request code is used as the target type.
			if (result != null) {
				setTarget(requestCode, result);
			}
			else {
				switch (requestCode) {
					// The snapshot file becomes an image attachment titled with the current
					// timestamp, and any open attach dialog is closed.
					case 4353:
						uri = Uri.fromFile(MediaFiles.getSnapshotFile());
						type = "image";
						title = FileActions.currentTimestamp();
						toggleAttachDialog(true);
						break;
					case 4355:
					case 4359:
						if (intent != null) {
							Bundle args = FileActions.buildFileBundle(context, intent);
							// A missing bundle or a bundle with an error message shows that
							// message, or a generic failure text, and stops; otherwise the copy
							// task attaches the file later, so attachFile below is skipped.
							if ((args == null || !TextUtils.isEmpty(args.getString("com.ibm.lotus.connections.mobile.errorExtra")))) {
								String err = args != null ? args.getString("com.ibm.lotus.connections.mobile.errorExtra") : null;
								if (TextUtils.isEmpty(err)) {
									err = context.getString(R.string.err_file_upload_failed);
								}
								Toast.makeText(context, err, Toast.LENGTH_LONG).show();
								return;
							} else {
								startFileCopy(intent);
								return;
							}
						}
						break;
					case 3001:
						if (intent != null) {
							String imageUri = intent.getStringExtra("attachFile");
							uri = imageUri != null ? Uri.parse(imageUri) : null;
						}
						break;
				}
				
				// A null uri, as from an unmatched request code or a missing intent, only clears
				// the stored attachment fields.
				attachFile(uri, type, title);
			}
		}
	}

	/**
	 * Copies the picked file in the background; onCreated attaches it from the intent's uri, type
	 * and title extras, and onFailed opens the rename dialog.
	 */
	public void startFileCopy(Intent intent) {
		// Closes any open attach dialog before the copy starts.
		toggleAttachDialog(true);
		attachmentIntent = intent;
		fileCopyTask = new CreateFileTask(context) {
			@Override
			public void onCreated(boolean fileCreated) {
				if (fileCreated) {
					// The task reports whether it created a file, and only then is this message
					// shown.
					Toast.makeText(context, R.string.file_details_missing_folders_reason_reshare_off, Toast.LENGTH_LONG).show();
				}
				String title = intent.getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
				String type = intent.getStringExtra("com.ibm.lotus.connections.mobile.typeExtra");
				Uri uri = Uri.parse(intent.getStringExtra("com.ibm.lotus.connections.mobile.uriExtra"));
				attachFile(uri, type, title);
			}
			
			@Override
			public void onFailed(String failReason) {
				showErrorDialog(intent, failReason);
			}
		};
		fileCopyTask.execute(intent);
	}
	
	/**
	 * Forgets the pending intent so a restore will not restart the copy, then cancels any running
	 * task.
	 */
	public void cancelFileCopy() {
		attachmentIntent = null;
		if (fileCopyTask != null) {
			fileCopyTask.cancel(true);
		}
	}
	
	/**
	 * Stores the attachment, then measures its size and checks it against the user's library quota
	 * before showing it.
	 */
	public void attachFile(final Uri fromUri, String fromType, String fromTitle) {
		attachmentIntent = null;
		fileUri = fromUri;
		mimeType = fromType;
		title = fromTitle;
		if (fileUri != null) {
			// With no title given, the last path segment without its extension is used, for
			// example photo from photo.jpg.
			if (title == null) {
				title = FileActions.stripExtension(fileUri.getLastPathSegment());
			}
			long candiateSize = 0;
			File candiate = new File(fileUri.getPath());
			candiateSize = candiate.length();
			
			// A missing file or zero length makes the size come from reading the whole stream in 8
			// KB blocks, for example 20000 bytes as 8192 + 8192 + 3616.
			if (!candiate.exists() || candiateSize < 1) // No usable file length - measure by reading the stream
			{
				InputStream fileStream = null;
				try {
					fileStream = MobileFileUtils.openUriStream(getActivity(), fileUri);
					byte[] data = new byte[8192];
					long bytesRead = 0;
					while ((bytesRead = fileStream.read(data)) > -1L) {
						candiateSize += bytesRead;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fileStream != null) {
						try {
							fileStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Online, the name appears only if the quota check passes; an exceeded quota shows a
			// message and clears the uri, type and title instead.
			if (LotusUtils.isNetworkConnected(context)) {
				final long fileSize = candiateSize;
				UploadHelpers.loadLibraryQuota(AccountManager2.getActiveAccount().getUserId(), false, fileSize, new QuotaCallback() {
					@Override
					public void onQuotaLoaded(final LibraryUsage quota, final long fileBytes) {
						quota.checkQuota(fileBytes, new Runnable() {
							@Override
							public void run() {
								updateAttachmentName(title);
							}
						}, new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, quota.getQuotaExceededMessage(context, fileBytes, title),
										Toast.LENGTH_LONG).show();
								fileUri = null;
								mimeType = null;
								title = null;
							}
						});
					}
				});
			} else {
				// No network - attach without checking the quota
				updateAttachmentName(title);
			}
		}
	}

	/**
	 * A non-null title with a file builds the display name and the preview; a null title, or no
	 * file, clears the attachment, which is how the remove buttons work.
	 */
	private void updateAttachmentName(String fileTitle) {
		title = fileTitle;
		if (title != null && fileUri != null) {
			title = FileActions.buildAttachmentName(title, fileUri.toString(), mimeType);

			// Images are previewed at 320 dp and other files at 48 dp, and the type returned by
			// the loader replaces the stored type.
			if (mimeType != null && mimeType.startsWith("image")) {
				mimeType = BitmapUtils.loadScaledImage(imagePreview, fileUri,	ViewUtils.dpToPx(imagePreview, 320.0F));
			} else {
				mimeType = BitmapUtils.loadScaledImage(attachmentPreview, fileUri, ViewUtils.dpToPx(attachmentPreview, 48.0F));
			}
			
			if (attachmentName != null) {
				attachmentName.setText(title);
			}
		}
		else {
			fileUri = null;
			mimeType = null;
			attachmentIntent = null;
		}
		updateVisibility();
	}

	/**
	 * Sets targetUri from the target type; before the views exist it always uses entryUri, and it
	 * records the type and target only after views exist.
	 */
	private void setTarget(int targetType, SearchResult target) {
		if (targetText == null) {
			targetUri = entryUri;
		} else {
			switch (targetType) {
				case 1000:
					// For a person the search result's title is used as the person's id; posting
					// to yourself, or comparing with an empty id, shows an error and falls back to
					// everyone.
					targetUri = ServerConfig.getCurrentInstance().getHomescreenFeed().buildUri(target.getTitle());
					Profile myProfile = ProfileHelper.loadCurrentUserProfile(context);
					String myId = myProfile != null ? myProfile.getId() : null;
					String otherId = target.getTitle();
					if (!TextUtils.isEmpty(myId) && !TextUtils.isEmpty(otherId) && !otherId.equals(myId)) {
						String personName = getString(R.string.persons_profile, target.getSubtitle());
						targetText.setText(personName);
					} else {
						Toast.makeText(context, R.string.err_share_self, Toast.LENGTH_LONG).show();
						setTarget(1002, null);
					}
					break;
				case 1001:
					targetUri = ServerConfig.getCurrentInstance().getHomescreenFeed().buildPageUri(target.getTitle());
					targetText.setText(target.getSubtitle());
					break;
				default:
					// The default case, including 1002, posts to the entry address under the
					// everyone label.
					targetUri = entryUri;
					targetText.setText(getString(R.string.update_post_everyone));
					break;
			}
			this.targetType = targetType;
			this.target = target;
		}
	}

	/**
	 * Sends the update through a service and then closes the activity.
	 */
	private void submitPost(Uri targetUri) {
		Editable text = textInput.getText();
		// A non-empty place name is appended to a copy of the input text using the location format
		// string.
		if (locationText != null) {
			CharSequence loc = locationText.getText();
			if (!TextUtils.isEmpty(loc)) {
				text = new SpannableStringBuilder(text);
				((SpannableStringBuilder) text).append(getString(R.string.update_location_string,
						ConnectionsApplication.getUiConfig().formatText((String) loc)));
			}
		}
		FileTransfer fileTransfer = null;
		// The attachment is moved under its final name first, and the transfer then points at that
		// new path.
		if (title != null && fileUri != null) {
			String attachmentTitle = FileActions.buildAttachmentName(title, fileUri.toString(), mimeType);
			fileUri = Uri.parse(MediaFiles.relocateMediaFile(fileUri.toString(), attachmentTitle, 0.0f));
			Log.d("QUOTAFIX", fileUri.toString());
			fileTransfer = new FileTransfer();
			fileTransfer.setFileId(UUID.randomUUID().toString());
			fileTransfer.setOperationAsInteger(2);
			fileTransfer.setIsTransientAsBoolean(Boolean.TRUE);
			fileTransfer.setLocalVersionId("UPLOAD");
			fileTransfer.setLocalVersionLabelAsFloat(2.1474836E9F);
			fileTransfer.setLocalLastmodifiedtimeAsDate(new Date(System.currentTimeMillis()));
			fileTransfer.setLocalMediaPath(fileUri.toString());
			fileTransfer.setTitle(attachmentTitle);
			fileTransfer.setMimeType(mimeType);
			fileTransfer.setDisplayUserNotification(true);
		}
		// The feed builds the share intent from the target, the text and the optional transfer;
		// the transfer is also added as a string extra.
		Intent feedIntent = ServerConfig.getCurrentInstance().getHomescreenFeed()
			.buildShareIntent(context, targetUri, text, fileTransfer);
		
		if (fileTransfer != null) {
			feedIntent.putExtra("extra_data", fileTransfer.toString());
		}
		
		context.startService(feedIntent);
		getActivity().finish();
	}

	/**
	 * The input counts as empty when it has no characters or only spaces and newlines. The scan
	 * runs from the end and stops at the first other character; for example, "hi \n" checks '\n',
	 * then ' ', then 'i', so posting is allowed. Tabs count as content.
	 */
	private void updateSubmitState() {
		int len = textInput.length();
		boolean empty = false;
		if (len > 0) {
			Editable text = textInput.getText();
			boolean onlySpaces = true;
			while (len-- > 0 && onlySpaces) {
				char c = text.charAt(len);
				onlySpaces = (c == ' ' || c == '\n');
			}
			empty = onlySpaces;
		} else {
			empty = true;
		}
		canPost = !empty;
		// Rebuilds the options menu so onCreateOptionsMenu applies the new canPost.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSubmitState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * A null fix clears the location. A fix 50 m or more from the current one replaces it and
	 * starts a reverse geocode; a closer fix only hides the location button.
	 */
	private void updateLocation(Location newLocation, final Context context) {
		if (newLocation == null || !(location != null && location.distanceTo(newLocation) < 50)) {
			location = newLocation;
			if (geocodeTask != null) {
				geocodeTask.cancel(true);
			}
			if (location != null) {
				AppLogger.logFine("Received new location");
				geocodeTask = new AsyncTask<Location, Integer, List<Address>>() {
					@Override
					protected List<Address> doInBackground(Location... params) {
						List<Address> addresses = null;
						try {
							addresses = new Geocoder(context).getFromLocation(
									params[0].getLatitude(), params[0].getLongitude(), 5);
						} catch (IOException ex) {
							AppLogger.logFineThrowable(ex);
						}
						return addresses;
					}

					@Override
					protected void onPostExecute(List<Address> addresses) {
						geocodeTask = null;
						locationAddresses = addresses;
						// The first address line is the fallback, but the first line that starts
						// with its own locality wins. For example, with "5 Elm Rd" (locality
						// Ayton) and "Ayton Square" (locality Ayton), the second is chosen.
						if (locationAddresses != null && locationAddresses.size() > 0) {
							Iterator<Address> iterator = locationAddresses.iterator();
							String bestAddress = null;
							while (iterator.hasNext()) {
								Address address = iterator.next();
								String locality = address.getLocality();
								String addressLine = address.getAddressLine(0);
								if (bestAddress == null) {
									bestAddress = addressLine;
								}
								if (locality != null && addressLine != null
										&& addressLine.startsWith(locality)) {
									bestAddress = addressLine;
									break;
								}
							}
							if (bestAddress != null) {
								locationButton.setVisibility(View.GONE);
								locationText.setText(bestAddress);
								locationLayout.setVisibility(View.VISIBLE);
								// The add-to-post row stays only while nothing is attached, since
								// a location is now present.
								addToPostLayout.setVisibility((title == null ? View.VISIBLE : View.GONE));
								return;
							}
						}
						AppLogger.logFine("Geocoder returned no usable addresses");
					}
				};
				geocodeTask.execute(location);
			} else {
				// Clearing resets the button to its static icon and drops the place name and
				// addresses.
				locationButton.setImageResource(R.drawable.location);
				locationButton.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.GONE);
				locationText.setText(null);
				locationAddresses = null;
			}
		} else {
			locationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Listening starts at once only if location permission is already held; otherwise the request
	 * uses code 1400.
	 */
	private void requestLocation() {		
		if (PermissionHelper.requestLocationPermission(this, 1400)) {
			startLocationListening();
		}
	}

	/**
	 * Also invoked by the permission library once code 1400 is granted.
	 */
	@AfterPermissionGranted(1400)
	private void startLocationListening() {
		int locationMode;
		try {
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			// With location turned off in settings, updates stop and the settings screen opens;
			// onActivityResult retries with code 4360 when the user comes back.
			if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
				stopLocationUpdates();
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4360);
				return;
			}
		} catch (Settings.SettingNotFoundException e) {
			AppLogger.logFine("SettingNotFoundException attempting to launch location settings");
		}

		locationListening = true;
		AppLogger.logFine("StatusUpdate: Start location updates");
		// The best cached fix is used first, so a place can appear before any new update arrives.
		onLocationChanged(getLastKnownLocation());
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		// Known addresses hide the location controls; otherwise the button runs its progress
		// animation until a place is found.
		if (locationAddresses != null) {
			locationButton.setVisibility(View.GONE);
			addLocation.setVisibility(View.GONE);
		} else {
			locationButton.setImageResource(R.drawable.location_animation);
			((AnimationDrawable) locationButton.getDrawable()).start();
		}
		try {
			// Request updates at most every 120 seconds or 50 meters
			for (String provider : providers) {
				// Every enabled provider sends updates at most every 2 minutes or every 50 m of
				// movement, and all of them call onLocationChanged.
				locationManager.requestLocationUpdates(provider, 2 * DateUtils.MINUTE_IN_MILLIS, 50, this);
			}
		} catch (SecurityException e) {
			AppLogger.logFine("SecurityException requesting location updates");
		}
	}

	/**
	 * Removes this fragment as a listener from every provider; a missing permission is only
	 * logged.
	 */
	private void stopLocationUpdates() {
		AppLogger.logFine("Stop location updates");
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
		} catch (SecurityException e) {
			AppLogger.logFine("SecurityException stopping location updates");
		}
	}

	/**
	 * Picks among cached fixes from all providers. Fixes under 2 minutes old win, and among those
	 * the most accurate one; only when none is fresh does the newest stale fix win. For example, a
	 * 30 s old fix accurate to 40 m beats a 10 s old fix accurate to 100 m, and either beats a 10
	 * minute old fix.
	 */
	private Location getLastKnownLocation() {
		Location bestResult = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> matchingProviders = locationManager.getAllProviders();
		long currentTimeMillis = System.currentTimeMillis();
		long lastFixTimeMillis = 0;
		try {
			for (String provider : matchingProviders) {
				Location location = locationManager.getLastKnownLocation(provider);
				AppLogger.logFine("Got last known location from provider - %s", provider);
				if (location != null) {
					long fixTimeMillis = location.getTime();
					if (fixTimeMillis > currentTimeMillis - 2 * DateUtils.MINUTE_IN_MILLIS) {
						// Fresh fix
						if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy()) {
							bestResult = location;
							lastFixTimeMillis = fixTimeMillis;
						}
					} else {
						if (lastFixTimeMillis < currentTimeMillis - 2 * DateUtils.MINUTE_IN_MILLIS
								&& fixTimeMillis > lastFixTimeMillis) {
							// Older fix if we don't have a fresh one
							bestResult = location;
							lastFixTimeMillis = fixTimeMillis;
						}
					}
				}
			}
		} catch (SecurityException e) {
			AppLogger.logFine("SecurityException getting last location");
		}
		return bestResult;
	}

	/**
	 * Decides whether a fix should replace the current one. A first fix, or one more than 2
	 * minutes newer, always does. Within 2 minutes either way, it does if it is more accurate,
	 * equally accurate but newer, or newer from the same provider and less than 200 m worse. For
	 * example, an accuracy of 30 m followed 30 s later by 100 m from the same provider is a 70 m
	 * change and is accepted.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (this.location == null) {
			updateLocation(location, context);
		} else if (location != null) {
			long timeDelta = location.getTime() - this.location.getTime();
			if (timeDelta > 2 * DateUtils.MINUTE_IN_MILLIS) {
				updateLocation(location, context);
			} 
			else if (timeDelta > -2 * DateUtils.MINUTE_IN_MILLIS) {
				float accuracyDelta = location.getAccuracy() - this.location.getAccuracy();
				if (accuracyDelta < 0 || (accuracyDelta == 0 && timeDelta > 0)
						|| (accuracyDelta < 200 && timeDelta > 0 && location.getProvider().equals(this.location.getProvider()))) {
					updateLocation(location, context);
				}
			}
		}
	}

	/**
	 * Provider changes need no handling; the provider list is read again each time listening
	 * starts.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Replaces any open rename dialog with one for this intent, carrying the failure text as an
	 * extra.
	 */
	private void showErrorDialog(Intent intent, String error) {
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
		intent.putExtra("attachmentDialogError", error);
		errorDialog = RenameAttachmentDialog.createWithIntent(intent);
		errorDialog.setTargetFragment(this, 0);
		errorDialog.show(getFragmentManager(), "");
		// Marks the pending intent so the restore in onViewCreated opens no second copy.
		attachmentIntent.putExtra("attachmentDialogShown", true);
	}

	/**
	 * Carries on after each permission result: 1400 retries location, 1421 opens the video picker,
	 * 1422 opens file browsing or the media chooser depending on the device setting, and 1420 sets
	 * the flag that shows the attach dialog on resume.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			case 1400:
				requestLocation();
				break;
			case 1421:
				UploadHelpers.chooseVideo(this, R.string.upload_media_menu_choose_saved_video);
				break;
			case 1420:
				dialog = LocationRationaleDialog.newInstance();
				dialog.setTargetFragment(this, 0);
				pendingAttachDialog = true;
				break;
			case 1422:
				if (AppSettings.isMobileIronManaged()) {
					UploadHelpers.browseFiles(this);
				} else {
					UploadHelpers.chooseAnyMedia(this);
				}
				break;
		}
	}
}

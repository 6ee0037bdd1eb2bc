/*
 * Shows a swipeable full-screen viewer over a community's media entries, one child page per entry,
 * with a title bar and a footer of like, comment, options and sync controls that act on the entry
 * on screen. The gallery loader fills mediaEntries from the passed-in tags and then from its
 * cursor, and bindCursor moves the pager to the requested entry. Each page selection clears file,
 * disables the controls and restarts a file-details loader. When that loader's row arrives, file
 * is read, the controls are enabled, the context menu is rebuilt and a transfer-table loader
 * starts. That loader then drives the sync button through a background task, so file stays null
 * from a page change until its details load.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.notification.FileDownloadNotification;
import com.ibm.lotus.connections.mobile.mediagallery.model.MediaEntry;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.files.ConnectionsFileCommentsActivity;
import com.ibm.lotus.connections.mobile.pages.files.EditFileForm;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.pages.files.FileTransferClickListener;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileDelete;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;

public class CommunityMediaGalleryFragment extends BaseLoaderFragment implements OnPageChangeListener,
		FileSyncCallback {

	/**
	 * Community id from the intent or saved state; it is used for the membership check and
	 * appended as a query parameter when a file must be fetched.
	 */
	private String containerId4;
	/**
	 * Entries passed in by the caller; they fill the pager first, and cursor rows with the same
	 * content stream id are skipped.
	 */
	private List<MediaEntry> tags;
	/**
	 * 0 means no type filter, 1 selects photoType, and any other nonzero value selects videoType
	 * (see getSelection).
	 */
	private int type;
	/**
	 * Content stream id of the entry to show first; it is updated to the current entry whenever
	 * its details load, so saved state reopens on that entry.
	 */
	private String entryId2;
	/**
	 * Set on every page change and cleared after one refresh request for a file that lacks a
	 * recommendation link, so each selection asks for at most one such fetch.
	 */
	private boolean needsFileFetch;
	/**
	 * Last selected index; it is compared with the list size to decide when to ask for more data.
	 */
	private int position;

	/**
	 * Title substring filter; null means no title filter.
	 */
	private String description;
	private RelativeLayout titleBar;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;

	private ViewGroup footer;
	private ImageButton optionsButton;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton commentButton;
	/**
	 * Last menu built, kept so bindCursor can rebuild it once the file's permissions are known.
	 */
	private ContextMenu contextMenu;
	/**
	 * Object type ids read from the page URI's query parameters; videoType is also handed to each
	 * page fragment.
	 */
	private String photoType;
	private String videoType;
	private ImageButton likeButton;
	/**
	 * Details of the entry on screen; null between a page change and the details load.
	 */
	private File file;
	/**
	 * Backing list of the pager adapter; it is cleared and refilled in place on each gallery bind,
	 * so the adapter always reads this same list.
	 */
	private List<MediaEntry> mediaEntries = new ArrayList<MediaEntry>();
	/**
	 * True from onCreate until the first gallery bind that yields entries.
	 */
	private boolean needsReload;

    protected ProgressBar syncProgress;
    private AsyncTask<Void, Void, FileTransferClickListener> syncTask;
	/**
	 * Result of the community membership check; together with the file's own permission, it gates
	 * the Edit menu item.
	 */
	private boolean canEditProperties = false;
    
	
	
	@Override
	public int getContainerId() {
		return R.id.community_media_gallery_container;
	}

	@Override
	public void setActionsEnabled(boolean enabled) {
		// Enabling maps to refresh type 3 and disabling to 0, and both pass the same flag on to
		// refreshData.
		int refreshType = enabled ? 3 : 0;
		refreshData(refreshType, enabled);
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.image_viewer, null);
		pager = (ViewPager) contentView.findViewById(R.id.pager);
		// pagerAdapter is created in onCreate, before anything else there, so it is not null here.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Leaves a 32-pixel gap between neighbouring pages.
		pager.setPageMargin(32);
		footer = (ViewGroup) contentView.findViewById(R.id.image_footer);
		footer.setBackgroundResource(R.drawable.action_drawer_bg);
		// The button bar is inflated into the footer, so the footer-scoped lookups below find the
		// like and comment buttons.
		inflater.inflate(R.layout.file_details_button_bar, footer);
		titleBar = (RelativeLayout) contentView.findViewById(R.id.imageTitleBar);
		likeButton = (ImageButton) footer.findViewById(R.id.fileDetailsLikeButton); 
		
		// The like, comment and options buttons stay disabled until bindCursor has read the
		// current entry's file details.
		likeButton.setEnabled(false);
		titleText = (TextView) contentView.findViewById(R.id.imageTitle);
		backButton = (ImageButton) contentView.findViewById(R.id.backButton);
		commentButton = (ImageButton) footer
				.findViewById(R.id.fileDetailsCommentButton);
		commentButton.setEnabled(false);
		optionsButton = (ImageButton) contentView.findViewById(R.id.imageOptions);
		optionsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().openContextMenu(v);
			}
		});
		optionsButton.setEnabled(false);
		// Registration lets the click handler above open this menu, which is built in
		// onCreateContextMenu.
		registerForContextMenu(optionsButton);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Treats a down and up pair with under 10 pixels of horizontal travel as a tap that
		// toggles both bars. It returns false so the pager still receives every event and swiping
		// keeps working.
		pager.setOnTouchListener(new OnTouchListener() {
			float downX = 0;
			float upX = 0;
			float TAP_TOLERANCE = 10;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getX();
					// For example, down at 100 and up at 105 gives 5, a tap, while up at 140 gives
					// 40, a swipe that leaves the bars as they are; vertical movement is not
					// measured.
					if (Math.abs(downX - upX) < TAP_TOLERANCE) {
						if (footer.getVisibility() == View.INVISIBLE) {
							footer.setVisibility(View.VISIBLE);
							titleBar.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getActivity(), R.anim.anim_fade_in);
							footer.startAnimation(animation);
							titleBar.startAnimation(animation);
						} else {
							Animation animation = AnimationUtils.loadAnimation(
									getActivity(), R.anim.anim_fade_out);
							footer.startAnimation(animation);
							titleBar.startAnimation(animation);
							footer.setVisibility(View.INVISIBLE);
							titleBar.setVisibility(View.INVISIBLE);
						}
					}
					// Both positions are reset after every release, so each gesture is measured on
					// its own.
					downX = 0;
					upX = 0;
				}
				return false;
			}
		});

		// Share and pin are hidden in the gallery footer.
		contentView.findViewById(R.id.fileDetailsShareButton).setVisibility(
				View.GONE);
		contentView.findViewById(R.id.fileDetailsPinButton).setVisibility(
				View.GONE);

		return contentView;
	}

	@Override
	protected StorableModelObject createModel() {
		return new MediaEntry();
	}

	@Override
	public Uri getPageUri() {
		return getActivity().getIntent().getData();
	}

	@Override
	protected String getSortOrder() {
		// Newest entries come first.
		return "LASTUPDATED DESC";
	}

	/**
	 * Builds the SQL WHERE clause from type and description, and returns null for no filter. For
	 * example, type 1 with description "beach" gives OBJECTTYPEID = the quoted photoType AND TITLE
	 * LIKE '%beach%'; sqlEscapeString quotes each value and escapes any quotes inside it.
	 */
	@Override
	protected String getSelection() {
		if (type == 0 && description == null) {
			return null;
		} else {
			StringBuilder s = new StringBuilder();
			if (type != 0) {
				s.append("OBJECTTYPEID")
						.append(" = ")

						.append(DatabaseUtils.sqlEscapeString(
								String.valueOf(type == 1 ? this.photoType : this.videoType)));
			}
			if (description != null) {
				if (s.length() > 0) {
					s.append(" AND ");
				}
				s.append("TITLE").append(" LIKE ")
						.append(DatabaseUtils.sqlEscapeString("%" + description + "%"));
			}
			return s.toString();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is built before super.onCreate and before any state is read, so it exists
		// when the content view attaches it.
		pagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Type ids come from the launching intent's data URI (see getPageUri).
		photoType = getPageUri().getQueryParameter("com.ibm.lotus.connections.mobile.PhotoType");
		videoType = getPageUri().getQueryParameter("com.ibm.lotus.connections.mobile.VideoType");
		// Saved state takes precedence over intent extras, so after recreation the gallery reopens
		// on the entry whose details loaded last rather than the initial one.
		if (savedInstanceState != null) {
			this.entryId2 = savedInstanceState.getString("com.ibm.lotus.connections.mobile.entryIdExtra");
			this.containerId4 = savedInstanceState.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
			this.type = savedInstanceState.getInt("com.ibm.lotus.connections.mobile.typeExtra");
			this.description = savedInstanceState.getString("com.ibm.lotus.connections.mobile.descriptionExtra");
			this.tags = savedInstanceState.getParcelableArrayList("tags");
		} else {
			this.entryId2 = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
			this.containerId4 = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
			this.type = getActivity().getIntent().getIntExtra("com.ibm.lotus.connections.mobile.typeExtra", 0);
			this.description = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.descriptionExtra");
			this.tags = getActivity().getIntent().getParcelableArrayListExtra("tags");
		}
		// Set on every create, so the first bind with entries repeats the page-0 setup in
		// bindCursor.
		this.needsReload = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.ibm.lotus.connections.mobile.containerIdExtra", containerId4);
		outState.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId2);
		outState.putInt("com.ibm.lotus.connections.mobile.typeExtra", type);
		outState.putString("com.ibm.lotus.connections.mobile.descriptionExtra", description);
		// The cast holds whenever tags came from getParcelableArrayList or
		// getParcelableArrayListExtra, both of which return ArrayList.
		outState.putParcelableArrayList("tags", (ArrayList<MediaEntry>) tags);
	}

	/**
	 * Makes one VideoPageFragment per entry and passes videoType along. As a
	 * FragmentStatePagerAdapter, it keeps only the saved state of pages that move off screen.
	 */
	public class MediaPagerAdapter extends FragmentStatePagerAdapter {
		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return VideoPageFragment.newInstance(mediaEntries.get(pos),
					videoType);
		}

		@Override
		public int getCount() {
			return mediaEntries.size();
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> l, Cursor t) {
		// Every loader's result goes through bindCursor, which branches on the loader id.
		bindCursor(l, t);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Clears file and disables the controls until details reload. An index inside the list
	 * restarts the details loader, an index past the end asks for more data, and an empty list
	 * does neither.
	 */
	@Override
	public void onPageSelected(int position) {
		file = null;
		this.position = position;
		this.needsFileFetch = true;
		if (mediaEntries.size() != 0 && position < mediaEntries.size()) {
			titleText.setText(mediaEntries.get(position).getTitle());
			// The details loader builds its URI from getCurrentEntryId, which reads the pager's
			// current item rather than this position.
			getLoaderManager().restartLoader(R.id.files_file_details_container, null, this);
		} else if (mediaEntries.size() != 0 && position >= mediaEntries.size()) {
			refreshData(1, true);
		}

		likeButton.setEnabled(false);
		commentButton.setEnabled(false);
		optionsButton.setEnabled(false);
	}

	/**
	 * Also called by bindCursor with the saved menu and a null view, to re-apply visibility once
	 * file is known. Delete and Edit are hidden only when file is loaded and lacks permission, so
	 * with a null file they stay visible.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.media_viewer_options, menu);

		CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), containerId4, new ResultCallback<Boolean>() {

			@Override
			public void onResult(Boolean result) {
					// The menu is refreshed only when the membership answer differs from the
					// stored one.
					if ( canEditProperties != result.booleanValue()){
						canEditProperties = result;
						refreshOptionsMenu();
					}
			}
		}, true, false);
		// Save is hidden when the server offers the filesync service or downloading this file is
		// not allowed.
		if (ServerConfig.getCurrentInstance().hasService("filesync")
				|| (!ServerConfig.getCurrentInstance().isFileDownloadAllowed(file))) {
			menu.findItem(R.id.fileDetailsMenuSave).setVisible(false);
		}
		if (!ServerConfig.getCurrentInstance().isFileDownloadAllowed(file)) {
			menu.findItem(R.id.fileDetailsMenuOpen).setVisible(false);
		}
		if (file != null) {
			if (!FileActions.hasPermission(file, "Delete")) {
				menu.findItem(R.id.fileDetailsMenuDelete).setVisible(false);
			}
			// Edit needs both the community-level result and the file's EditProperties permission.
			if (!canEditProperties || !FileActions.hasPermission(file, "EditProperties")) {
				menu.findItem(R.id.fileDetailsMenuEdit).setVisible(false);
			}
		}
		contextMenu = menu;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each action requires a loaded file and a non-empty list, and otherwise does nothing
		// while still reporting the item as handled; only unknown ids return false.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.fileDetailsMenuOpen:
			if (file != null && mediaEntries.size() != 0 && ServerConfig.getCurrentInstance().isFileDownloadAllowed(file)) {
				if (!LotusUtils.isNetworkConnected(getActivity())) {
					showMessage(getString(R.string.connect_to_network));
				} else {

					// openFile reports whether a full refresh is needed afterwards.
					boolean needsRefresh = FileActions
							.openFile(this, file);
					if (needsRefresh) {
						setFullRefresh(true);
					}
				}
			}
			break;
		case R.id.fileDetailsMenuSave:
			saveFile();
			break;
		case R.id.fileDetailsMenuEdit:
			if (file != null && mediaEntries.size() != 0) {
				
				Intent intent = new Intent(getActivity(),
						EditFileForm.class);
				intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", file.getId());
				this.startActivity(intent);
			}
			break;
		case R.id.fileDetailsMenuDelete:
			if (file != null && mediaEntries.size() != 0) {
				// Asks for confirmation and then runs FileDelete with the page URI plus entryId2
				// and the loaded file.
				new ConfirmDialogBuilder<>().show(
						this,
						-1,
						R.string.files_confirm_move_file_to_trash,
						true,
						true, FileDelete.class,
						Uri.withAppendedPath(getPageUri(), entryId2)
								.toString(), file);
			}
			break;
		case R.id.fileDetailsMenuView:
			if (file != null && mediaEntries.size() != 0) {
				Intent intent2 = new Intent(getActivity(),
						FileDetails.class);
				// Opens the details screen for the current entry in the file's library, on its
				// second tab.
				intent2.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getCurrentEntryId());
				intent2.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", file.getLibraryId());
				intent2.putExtra("selectedTab", R.id.tabTwo);
				this.startActivity(intent2);
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Logs a read event, then queues a download of the loaded file; if the transfer is already
	 * available locally, a notification is shown at once.
	 */
	private void saveFile() {
		if (file != null && mediaEntries.size() != 0) {
			EventTracker.trackEventWithCreator(getActivity(), EventTracker.FILES,
					"MEDIAFILE", "READ", file.getId(), file.getTitle()
							.getText(), "", file.getTitle()
							.getText(), file.getLibraryId());
			FileTransfer t = FileTransferManager.queueCommonFile(getActivity(),
					file, true, false, false);
			if (FileTransferManager.isLocallyAvailable(t)) {
				new FileDownloadNotification(getActivity(), t).showTitledMessage(getActivity(), t);
			}
		}
	}

	/**
	 * Logs a preview event whose path embeds the current entry's URL; for example, URL "abc" gives
	 * "files/basic/cmis/repository/abc". It dereferences file, and bindCursor calls it only after
	 * file has been read.
	 */
	@Override
	protected boolean shouldSendMetrics() {
		EventTracker.trackEventWithCreator(getActivity(), EventTracker.FILES,
				"PREVIEW", "READ", file.getId(), file.getTitle()
						.getText(), "files/basic/cmis/repository/<arg1>"
						.replace("<arg1>",
								mediaEntries.get(
										pager.getCurrentItem()).getUrl()),
				file.getTitle().getText(), file.getLibraryId());
		return true;
	}

	@Override
	public void onTransferProgress(FileDownloader fileDownloader,
			Object transferId) {
		// Transient downloads are ignored. The percentage is 100.0 * bytes / total, so 2500 of
		// 10000 bytes gives 25.
		if (!fileDownloader.isTransient()) {
			if (syncProgress != null) {
				syncProgress
						.setProgress((int) ((100.0 * fileDownloader
								.getBytesTransferred()) / fileDownloader
								.getTotalSize()));
			}
		}
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Loader<Cursor> result = null;
    	switch (id) {
    	case R.id.files_file_details_container:
    		result = new CursorLoader(getActivity(), FilesProvider.getFileUri(getCurrentEntryId()), null, null, null, null);
    		break;
    	case R.id.filesync_add_to_sync:
    		String where = FileTransferManager.buildSelection(file);
    		result = new CursorLoader(getActivity(), FileTransferProvider.TRANSFER_URI, null, where, null, null);
    		break;
    	default:
    		result = super.onCreateLoader(id, args);
    	}
    	return result;
    }
    
    /**
     * Shows the sync button only when file is loaded and downloading it is allowed, then builds
     * its click listener off the main thread. The button is looked up in the activity's views, not
     * in contentView.
     */
    private void updateSyncVisibility() {
        final ImageButton syncButton = (ImageButton) getActivity().findViewById(R.id.fileDetailsFileSyncButton);
        if (file != null && (ServerConfig.getCurrentInstance().isFileDownloadAllowed(file))) {
            syncButton.setVisibility(View.VISIBLE);
            if (mediaEntries != null && mediaEntries.size() > 0) {
                // An AsyncTask can run only once, so a new one is made when none exists or the
                // last one finished. A pending task is then executed, and a running one is left
                // alone.
                if(syncTask == null || AsyncTask.Status.FINISHED.equals(syncTask.getStatus())) {
                    syncTask = onPost(getActivity());
                }
                if (!AsyncTask.Status.RUNNING.equals(syncTask.getStatus())) {
                    syncTask.execute(new Void[0]);
                }
            }
        } else {
            syncButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The background step looks up the stored file for the current entry and reads its first
     * transfer record into a click listener. The main-thread step binds that listener to the sync
     * button, and a null result leaves the button unchanged.
     */
    private AsyncTask<Void, Void, FileTransferClickListener> onPost(final Context context) {
        return new AsyncTask<Void, Void, FileTransferClickListener>() {
            @Override
            protected FileTransferClickListener doInBackground(Void... params) {
                return runInBackground(params);
            }
            
            @Override
            protected void onPostExecute(FileTransferClickListener result) {
                finishSync(result);
            }
            
            protected FileTransferClickListener runInBackground(Void... params) {
                FileTransferClickListener result = null;
                // Look up the stored file for the current entry
                File entryFile = FileActions.findFile(context, getCurrentEntryId());
                if (entryFile == null) {
                	result = null;
                } else {
	                FileTransfer dbTransfer = createFileTransfer(context, entryFile);
	                result = new FileTransferClickListener(CommunityMediaGalleryFragment.this, dbTransfer, entryFile);
                }
                return result;
            }
            
            protected void finishSync(FileTransferClickListener result) {
                super.onPostExecute(result);
                if (result != null) {
                    setupSyncButton(result);
                }
            }
        };
    }
    
    /**
     * Transfer state 1 shows the progress bar and registers this fragment for progress on the
     * file's local URI, while any other state unregisters it, resets the bar to 0 and hides it.
     * The activity check covers a task that finishes after the fragment has detached.
     */
    private void setupSyncButton(FileTransferClickListener clickListener) {
        if (getActivity() != null) {
            syncProgress = (ProgressBar) getActivity().findViewById(R.id.fileDetailsFileSyncProgress);
            final View container = getActivity().findViewById(R.id.fileDetailsFileSyncContainer);
            Uri localUri = null;
            if(file != null) {
                localUri = FileTransferProvider.getLocalUri(file.getId());
            }
            if (clickListener.getTransferState() == 1) {
                syncProgress.setVisibility(View.VISIBLE);
                if(localUri != null) {
                    FileDownloader.addListener(localUri, this, container);
                }
            } else {
                if (localUri != null) {
                	FileDownloader.removeListener(localUri, this);
                }
                syncProgress.setProgress(0);
                syncProgress.setVisibility(View.INVISIBLE);
            }
            clickListener.setIcon((ImageButton) getActivity().findViewById(R.id.fileDetailsFileSyncButton), false);
            container.setOnClickListener(clickListener);
        }
    }
    
    /**
     * Runs on the background thread and uses the same selection as the sync loader; it returns the
     * first transfer record, or null if none is read.
     */
    private FileTransfer createFileTransfer(Context context, File file) {
        FileTransfer result = null;
        Cursor c = context.getContentResolver().query(FileTransferProvider.TRANSFER_URI, null, FileTransferManager.buildSelection(file), null, null);
        result = FileTransferManager.readFirstTransfer(context, c);
        return result;
    }
    
	/**
	 * Gallery case: tags first, then cursor rows not already present. startPos is the first index
	 * whose content stream id equals entryId2. For example, with tags [A, B], rows [B, C], a
	 * description set and entryId2 = C, the list becomes A, B, C and startPos is 2.
	 */
	public void bindCursor(Loader<Cursor> l, Cursor c) {
    	final int id = l.getId();
    	switch (id) {
    	case R.id.community_media_gallery_container:
    		mediaEntries.clear();
    		// Content stream ids of the tags, used to skip duplicate cursor rows.
    		List<String> temp = new ArrayList<String>();
    		int startPos = -1;
    		if (tags != null) {
    			mediaEntries.addAll(tags);
    			for (int i = 0; i < mediaEntries.size(); i++) {
    				MediaEntry entry = mediaEntries.get(i);
        			if (startPos == -1 && TextUtils.equals(entry.getContentStreamId(), entryId2)) {
        				startPos = i;
        			}
        			temp.add(entry.getContentStreamId()); 
        		}
        		
    		}
    		// moveToFirst always runs first and positions the cursor. Rows are added when there
    		// are no tags and the cursor has rows, or when there are tags and a non-empty
    		// description; with tags and no description, the cursor is ignored.
    		boolean addFromCursor = (c.moveToFirst() && mediaEntries.size() == 0)
    				|| (mediaEntries.size() != 0 && !TextUtils
    						.isEmpty(description));
    		if (addFromCursor) {
    			while(!c.isAfterLast()) {
	    			final MediaEntry media = (MediaEntry) createModel();
	    			media.read(c);
	    			
	    			if (!temp.contains(media.getContentStreamId())) {
	    				if (startPos == -1
	    					&& TextUtils.equals(media.getContentStreamId(), entryId2)) {
		
		    					// The index this row will take, which is the list size before it
		    					// is added.
		    					startPos = mediaEntries.size();
		    				}
		    				mediaEntries.add(media);
	    			}
	    			c.moveToNext();
    	    	}
    		}
	    	// The list was rebuilt in place, so the adapter must be told to recount its pages.
	    	pagerAdapter.notifyDataSetChanged();
	    	// An empty list, or a stored position beyond the new end, asks for more data.
	    	if (mediaEntries.size() == 0 || position >= mediaEntries.size()) {
	    		refreshData(1, true);
	    	}
	    	if (startPos > -1 && mediaEntries.size() != 0) {
	    		pager.setCurrentItem(startPos);
	    		titleText.setText(mediaEntries.get(startPos).getTitle());
	    	}
	    	// Repeats onPageSelected's reset for index 0 on the first bind, since moving to the
	    	// item already shown does not raise a page change.
	    	if (startPos == 0 && needsReload) {
	    		file = null;
	    		this.position = 0;
	    		this.needsFileFetch = true;
	    		if (mediaEntries.size() != 0) {
	    			titleText.setText(mediaEntries.get(position).getTitle());
	    			getLoaderManager().restartLoader(R.id.files_file_details_container, null, this);
	    		}
	    		
	    		likeButton.setEnabled(false);
	    		commentButton.setEnabled(false);
	    		optionsButton.setEnabled(false);
	    	}
    		// Cleared after the first gallery bind that has entries, so later reloads do not reset
    		// the current page.
    		if (mediaEntries.size() != 0) {
    			needsReload = false;
    		}
	    	 // Opens comments for the current entry using the file's library id. The button is
	    	 // enabled only after file is read and disabled again on each page change.
	    	 commentButton.setOnClickListener(new OnClickListener() {
	 			public void onClick(View v) {
	 				Intent intent = new Intent(getActivity(),
	 						ConnectionsFileCommentsActivity.class);
	 				intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getCurrentEntryId());
	 				intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", file.getLibraryId());
	 				startActivity(intent);
	 			}
	 		});
	    	
	    	break;
    	// Details case: the first row becomes file. If no row came back, file is still null from
    	// the page change, so the file is fetched with the community id added to the URI.
    	case R.id.files_file_details_container:
    		if (mediaEntries.size() != 0) {
				if (c != null && c.moveToFirst()) {
					file = new File();
					file.read(c);
				}
				if (file != null) {
					if (contextMenu != null) {
						// Rebuilds the saved menu so Delete and Edit reflect this file's
						// permissions.
						onCreateContextMenu(contextMenu, null, null);
					}
					titleText.setText(mediaEntries.get(position).getTitle());

					// Reaching the last page asks for more data.
					if (position == mediaEntries.size() - 1) {
						refreshData(1, true);
					}
					// Keeps entryId2 on the shown entry for saved state and the delete URI.
					entryId2 = getCurrentEntryId();

					if (file.getRecommendationLink() == null
							&& needsFileFetch) {
						needsFileFetch = false;
						requestRefresh(
								FilesProvider.getFileUri(getCurrentEntryId()),
								2, true);
					}
					FileActions.bindRecommendButton(file, likeButton);
					likeButton.setEnabled(true);
					commentButton.setEnabled(true);
					optionsButton.setEnabled(true);
	                   // The sync loader starts only here, because its selection is built from
	                   // file.
	                   getLoaderManager().restartLoader(R.id.filesync_add_to_sync, null, this);
					shouldSendMetrics();
				} else {
					Uri fetchUri = FilesProvider.getFileUri(getCurrentEntryId());
					Uri.Builder builder = fetchUri.buildUpon();
					builder.appendQueryParameter("com.ibm.lotus.connections.mobile.CommunityId", containerId4);
					fetchUri = builder.build();
					requestRefresh(fetchUri,
							2, true);
					break;
				}
			} else {
    			// With no entries yet, this becomes refreshData(3, true).
    			this.setActionsEnabled(true);
    		}
    		break;
    	case R.id.filesync_add_to_sync:
    		// The transfer cursor itself is not read here; its arrival only triggers the sync
    		// button update.
    		updateSyncVisibility();
            break;
    	default:
    	}
    }
	
	
	/**
	 * Reads the pager's current item, so the list must not be empty when this is called.
	 */
	private String getCurrentEntryId() {
		return mediaEntries.get(pager.getCurrentItem()).getContentStreamId();
	}

}

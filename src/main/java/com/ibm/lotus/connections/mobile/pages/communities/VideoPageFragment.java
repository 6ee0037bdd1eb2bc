/*
 * Shows one gallery entry full-screen inside a pager: the picture or a placeholder, plus a play or
 * no-play icon for video entries. Tapping a playable video downloads the file through the transfer
 * manager and plays it in a VideoView with a media controller; other playable media open through
 * the file actions. The downloaded path is kept so onDestroy can delete the cached copy. The
 * controller is hidden when the page stops being visible.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.mediagallery.model.MediaEntry;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.FileUtils.FileOpenCallback;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.pelrara.android.common.mdm.MDM;

public class VideoPageFragment extends Fragment {
	private MediaController mediaController;
	private FrameLayout container;
	private MediaEntry entry;
	/**
	 * Paths of cached downloads that onDestroy deletes.
	 */
	private String transferKeyA;
	private String transferKeyB;
	private String videoType;

	public static VideoPageFragment newInstance(MediaEntry entry, String videoType) {
		VideoPageFragment detailFragment = new VideoPageFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", entry);
		arguments.putString("com.ibm.lotus.connections.mobile.VideoType", videoType);
		detailFragment.setArguments(arguments);
		return detailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		// Arguments are read here rather than in onCreate, so they are re-read each time the view
		// is built.
		entry = getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		videoType = getArguments().getString("com.ibm.lotus.connections.mobile.VideoType");
		container = (FrameLayout) inflater.inflate(R.layout.main_image, viewGroup, false);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		ImageView pic = new ImageView(container.getContext());
		pic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Without a full-size URL, a layered placeholder drawable is centered instead.
		if(entry.getFullUrl() != null){
            BitmapCache2.display(getActivity().getApplicationContext(), entry.getFullUrl(), pic,
                    null, entry.getFullWidthAsInt(), entry.getFullHeightAsInt(), false, false,
                    false, false);
        } else {
			LayerDrawable thumb = (LayerDrawable) getResources().getDrawable(R.drawable.video_thumb_back);
			pic.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			pic.setImageDrawable(thumb);
		}
		container.addView(pic);

		// Only entries whose object type equals the video type get the icon and a hidden bar.
		if(entry.getObjectTypeId().equals(videoType)){
			container.findViewById(R.id.bar).setVisibility(View.INVISIBLE);

			ImageView icon = new ImageView(container.getContext());
			// Media the device cannot play gets the no-play icon and no click listener.
			final boolean canPlay = IntentUtils.canPlayMedia(getActivity(), entry.getUrl(), entry.getMimetype());
			icon.setImageResource(canPlay ? R.drawable.video_play : R.drawable.video_no_play);
			if(canPlay){
                // Video mime types play in place; other playable types open through the file
                // actions.
                if (IntentUtils.isVideoMimeType(entry.getMimetype())) {
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
					            	public void onClick(View v) {
                            container.setForeground(null);
								playVideo();
                        }
                    });
                }else{
                    icon.setOnClickListener(new View.OnClickListener() {
    					            	@Override
    					            	public void onClick(View v) {
    						                container.setForeground(null);
    						                openFile();
    					            	}
    				            	});
                }
			}
            icon.setId(R.id.play_button);
			icon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			container.addView(icon);
		}

		pic.setVisibility(View.VISIBLE);
		return container;
	}

	private void openFile() {
		// Does nothing when the entry's file is not found.
		File file = FileActions.findFile(getActivity(), entry.getContentStreamId());
		if (file != null){
			FileActions.openFile(this, file);
		}
	}

	private void playVideo() {
		File file = FileActions.findFile(getActivity(), entry.getContentStreamId());
		// Playback needs the file record and server permission to download it; otherwise the tap
		// does nothing.
		if(file != null && ServerConfig.getCurrentInstance().isFileDownloadAllowed(file)){
			FileTransferManager.openTransferWithCallback(this, FileTransferManager.queueCommonFile(
					getActivity(), file, false, false, true), new FileOpenCallback() {
                            	@Override
	            	public void onResult(Fragment fragment, boolean success, String path) {
					if(success){
						// The downloaded path is remembered so onDestroy deletes the cached file.
						transferKeyA = path;
                        // Leaves 48 px at the bottom for the media controller, which gets the same
                        // padding.
                        container.setPadding(0, 0, 0, 48);
						VideoView video = new VideoView(container.getContext());
						video.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
						// When the device-management policy allows movie playback, the file is
						// copied out of the secure container and the copy is played; otherwise the
						// path is played directly.
						if(MDM.instance().isPlayMoviesAllowed()){
							video.setVideoPath(MDM.instance().copyMdmFileFromSecureContainer(path).getPath());
	            		}else{
	            			video.setVideoPath(path);
	            		}

                        mediaController = new MediaController(container.getContext());
                        mediaController.setAnchorView(video);
                        mediaController.setPadding(0, 0, 0, 48);
	            		
	            		video.setMediaController(mediaController);
						video.setId(R.id.videoIcon);
						video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// Any playback error closes the whole activity; returning true
								// marks the error as handled.
								getActivity().finish();
								return true;
							}
						});

						// The picture and icon are removed so the video fills the container alone.
						container.removeAllViews();
						container.addView(video);
						video.start();
					}
	            		}
		});	            		
        }
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hides the controller when the pager moves away from this page, so it does not stay over
		// another page.
		if(!isVisibleToUser && mediaController != null){
			mediaController.hide();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both cached downloads, when recorded, are deleted once the fragment is destroyed.
		if(transferKeyA != null){
			FileTransferManager.deleteCachedFile(transferKeyA);
		}
		if(transferKeyB != null){
			FileTransferManager.deleteCachedFile(transferKeyB);
		}
	}
}

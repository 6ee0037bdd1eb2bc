/*
 * Base fragment for upload pages that carry a picked file. onCreate reads the file URI, upload
 * type and community into fields, and subclasses build their UI in setupView, which onCreateView
 * calls. Subclasses may call loadBitmap, which decodes a downsampled, orientation-corrected
 * preview. When the correction changed the image, loadBitmap writes it to a snapshot file and
 * points localPath there. The community id survives recreation through the saved instance state.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.TextUtils;

public abstract class FilePickerFragment extends PostableFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * Activity received in onAttach; resolveCommunityId casts it back to Activity to read its
	 * intent.
	 */
	protected Context hostContext;
	protected String fileUri;
	/**
	 * Path of the file to upload; starts equal to fileUri and is replaced by the snapshot file's
	 * path when loadBitmap saves a rotated copy.
	 */
	protected String localPath;
	/**
	 * Starts as the type extra and is overwritten with the decoder's reported MIME type once a
	 * bitmap is decoded.
	 */
	protected String mimeType;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostContext = activity;
	}
	
	@Override
	protected int getPostTitle() {
		return R.string.upload;
	}
	
	protected String getFileId() {
		return this.getArguments().getString("fileId");
	}

	protected String getPhotoType() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.PhotoType");
	}

	protected String getVideoType() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.VideoType");
	}

	protected String getUri() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.uriExtra");
	}

	protected String getTitle() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
	}

	protected String getUploadType() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.typeExtra");
	}

	protected String getUploadLocation() {
		return this.getArguments().getString("com.ibm.lotus.connections.mobile.uploadLocationExtra");
	}

	/**
	 * Returns the field when already set, otherwise tries these sources in order: the container id
	 * argument, the intent's communityId extra, the community of the file named by the fileId
	 * argument, and the last segment of a location URI. An empty container argument moves on to
	 * the next source, but the later sources are only passed over when null. A found id is written
	 * back into the arguments.
	 */
	private String resolveCommunityId() {
		if (this.communityId == null) {
            this.communityId = this.getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
            if (TextUtils.isEmpty(this.communityId)) {
    			this.communityId = ((Activity)this.hostContext).getIntent().getStringExtra("communityId");
    			if (this.communityId == null) {
    				
		            String fileUid = this.getFileId();
		            if (!TextUtils.isEmpty(fileUid)) {
		            	File file = FileActions.getFileForId(this.hostContext, fileUid);
		            	if (file != null) {
		            		this.communityId = file.getCommunityId();
		            	}
		            } else if (((Activity) hostContext).getIntent().hasExtra("com.ibm.lotus.connections.mobile.locationUri")) {
		            	String communityUri = ((Activity)hostContext).getIntent().getStringExtra("com.ibm.lotus.connections.mobile.locationUri");
		            	// The prefix check keeps other location URIs from yielding an id; e.g. the
		            	// community collection URI plus "/abc" gives "abc".
		            	if (!TextUtils.isEmpty(communityUri) && communityUri.startsWith(FilesProvider.communityCollectionUri.toString())) {
		            		this.communityId =  Uri.parse(communityUri).getLastPathSegment();
		            	}
		            }
    			}
            }
            if (this.communityId != null) {
            	this.getArguments().putString("com.ibm.lotus.connections.mobile.containerIdExtra", this.communityId);
            }
		}

		return this.communityId;
	}

    /*
     * Community the upload belongs to, if any
     */
    protected String communityId;
    public String getGalleryId() {
    	return this.getArguments().getString("com.ibm.lotus.connections.mobile.GalleryId");
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		fileUri = getUri();
		localPath = fileUri;
		mimeType = getUploadType();

		// After recreation the id comes from onSaveInstanceState rather than being resolved again.
		communityId = savedInstanceState != null
				? savedInstanceState.getString("communityId")
				: this.resolveCommunityId();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("communityId", communityId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		setupView(savedInstanceState);
		return contentView;
	}
	
	protected abstract void setupView(Bundle savedInstanceState);

	/**
	 * Returns null when there is no URI; otherwise returns the oriented bitmap, and an IOException
	 * leaves it at whatever was assigned before the failure.
	 */
	protected Bitmap loadBitmap() {
		if (fileUri == null) {
			return null;
		}
		
		Bitmap orientedBitmap = null;

		BitmapFactory.Options options = null;
		
		try {
	    	Uri contentUri = Uri.parse(fileUri);
	    	// A URI without a scheme, such as a bare file path, is re-parsed from its
	    	// percent-encoded form.
	    	if (contentUri.isRelative())
	    		contentUri = Uri.parse(Uri.encode(fileUri));
			
	    	
	        options = new BitmapFactory.Options();
	        
	    	Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getActivity(), contentUri, this.getTargetWidth(), getMaxDimension(), options);
	        
			orientedBitmap = BitmapUtils.transformBitmap(bitmap, BitmapUtils.getOrientationMatrix(fileUri));

	        // outMimeType is read only after a successful decode, so a failed decode keeps the
	        // upload type from the arguments.
	        if (bitmap != null) {
	        	this.mimeType = options.outMimeType;
	        }
			
			// A different object means the orientation matrix changed the image, so the rotated
			// copy is saved and uploaded instead of the original.
			if (bitmap != orientedBitmap) {
				this.saveBitmapToFile(orientedBitmap);
			}
		} catch (IOException e) {
			// no bitmap when the image cannot be read
		}
		
		return orientedBitmap;
	}
	
	/**
	 * Hook for subclasses; the base class passes 0 to the decoder as the target width.
	 */
	protected int getTargetWidth() {
		return 0;
	}
	
	/**
	 * Hook passed to the decoder as the maximum dimension, 1024 by default.
	 */
	protected int getMaxDimension() {
		return 1024;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the snapshot file. localPath changes only
	 * after the stream closes without error, so on failure it keeps its earlier value.
	 */
	protected void saveBitmapToFile(Bitmap orientedBitmap) {
		try {
			java.io.File file = MediaFiles.getSnapshotFile();
			OutputStream outputStream = LotusUtils.openOutputStream(file);
			orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
			localPath = file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void showMessage(String message) {
		ConfirmDialogBuilder<Object> dialog = new ConfirmDialogBuilder<Object>();
		dialog.show(this, -1, message, false, true, true);
	}
}

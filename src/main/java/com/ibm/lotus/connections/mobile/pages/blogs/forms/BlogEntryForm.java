/*
 * Shared base for blog entry editors built on PostEditorFragment. It requires a title, offers Save
 * draft beside Post, and sends the rich text editor's image choices to a media picker, the blog's
 * media feed or a URL dialog. The chosen menu item sets saveAsDraft before the submit path runs,
 * so later code can read which mode was picked. getAttachments downloads the blog's Atom media
 * feed and turns each entry into an Attachment.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogAttachment;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.PostEditorFragment;
import com.ibm.lotus.connections.mobile.services.BlogsHelper;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base form for creating and editing blog entries, with support for saving drafts.
 */
public abstract class BlogEntryForm extends PostEditorFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, " +
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * True after Save draft and false after Post; onOptionsItemSelected sets it just before
	 * submission starts.
	 */
	protected boolean saveAsDraft;
	
	@Override
	protected boolean hasPendingChanges() {
		// Reports unsaved changes every time, whatever the fields hold.
		return true;
	}

	@Override
	protected String getDiscardMessage() {
		return getString(R.string.files_confirm_delete_draft);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.blog_entry_form;
	}
	
	@Override
	protected void bindViews() {
		super.bindViews();
		
		// hide the plain text content field and its label when the rich text editor is in use
		
		contentView.findViewById(R.id.contentText).setVisibility(TextboxEditor.isSupported() ? View.GONE : View.VISIBLE);
		
		// The label is only ever hidden here; without the rich editor it keeps the visibility set
		// in the layout.
		if(TextboxEditor.isSupported()) {
			contentView.findViewById(R.id.contentLabel).setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean canSubmit() {
		boolean isSubmittable = false;
	    
		// Clearing the error first stops an earlier error from staying once the title is filled
		// in. A title of only spaces passes, because TextUtils.isEmpty does not trim.
		titleEditText.setError(null);		
		if (TextUtils.isEmpty(titleEditText.getText())) {
			titleEditText.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
		} else {
			isSubmittable = true;
		}
		
		return isSubmittable;
	}

	@Override
	protected void onEditorError() {
		AppLogger.logSevere("Exception sanitizing blog post content");
		new ConfirmDialogBuilder<Void>().show(this, null, R.string.blog_err_sanitize_content, false, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.blog_post_save_menu, menu);

		MenuItem postItem = menu.findItem(R.id.menu_post);
		postItem.setTitle(getPostTitle());
		// Save draft is forced visible, but its enabled state stays as inflated, unlike Post.
		postItem.setEnabled(menuEnabled);

		MenuItem saveDraftItem = menu.findItem(R.id.menu_save_draft);
		saveDraftItem.setVisible(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean isFullScreen = isFullscreen();
			
		// In fullscreen the exit-fullscreen item is shown and the post dropdown is hidden; outside
		// fullscreen it is the reverse.
		menu.findItem(R.id.menu_dropdown_post).setVisible(!isFullScreen);
		menu.findItem(R.id.menu_exit_fullscreen).setVisible(isFullScreen);
		
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.menu_post:
			// Post clears the flag and returns the base class's answer. Save draft sets the flag,
			// calls onPostSelected directly and always reports the item as handled.
			saveAsDraft = false;
			handled = super.onOptionsItemSelected(item);
			break;

		case R.id.menu_save_draft:
			saveAsDraft = true;
			onPostSelected();
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
    public int getMaxWidth() {
    	return BlogsHelper.getMaxAttachmentSize();
    }
    
	@Override
    public int getImageChoicesArrayRes() {
    	return R.array.insert_image_choices_blog;
    }
    
    @Override
    public void onImageChoiceSelected(int position) {
    	
    	// Positions must match the entry order of R.array.insert_image_choices_blog. Any position
    	// other than 0, 1 or 2 is ignored.
    	switch(position) {
    	
	    	case 0: 
	    		TextboxEditor.showMediaPicker(this);
	    		break;
    	
	    	case 1:
	    		pickBlogImage();
	    		break;
	    		
    		case 2:
    			TextboxEditor.showUrlDialog(this);
    			break;
	    		
    		default:
    			break;
    			
    	}   	
    }
    
    protected void pickBlogImage() {
    	String blogHandle = getEntryId();
    	
        // The entry id acts as the blog handle. If it is null or empty, a dismissable notice asks
        // the user to select a blog.
        if (!TextUtils.isEmpty(blogHandle)) {
            TextboxEditor.showAttachmentPicker(this, getString(R.string.choose_image_from_blog_title), null);
        } else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage(R.string.select_a_blog);
			alert.setCancelable(true);
			alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg) {
					dialog.dismiss();
				}
			});
			alert.show();
        }
    }
    
    @Override
    public ArrayList<Attachment> getAttachments() {
    	String url = "/<arg1>/feed/media/atom";
    	// getEntryId() must not be null, because String.replace rejects a null replacement. An id
    	// of abc gives /abc/feed/media/atom, which is then resolved against the blogs service.
    	url = url.replace("<arg1>", getEntryId());
    	String serviceUrl = ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
    		
    	try {
    		Feed<BlogAttachment> atomFeed = new Feed<BlogAttachment>(BlogAttachment.class);
    		atomFeed = AtomClient.getInstance().get(serviceUrl, atomFeed);
    		
    		// A null feed or a null element list gives null, while an empty element list gives an
    		// empty list.
    		if(atomFeed != null && atomFeed.getElements() != null) {
    			ArrayList<Attachment> attachList = new ArrayList<Attachment>();
    			
    			for(BlogAttachment blogAttachment : atomFeed.getElements()) {
    				Attachment attachment = new Attachment();
    				attachment.setServerUri(blogAttachment.getImageLink());
    				
    				if(blogAttachment.getTitle() != null) {
    					attachment.setTitle(blogAttachment.getTitle().getText());
    				}
    				
    				attachList.add(attachment);
    			}
    			
    			return attachList;
    		}
    			
    	} catch (IOException ioe) {
    		// A failed request is only printed, and the method then returns null.
    		ioe.printStackTrace();
    	}

    	return null;
    }
    
    @Override
    public String getBaseUrl() {
    	ServerConfig config = ServerConfig.getCurrentInstance();
    	// Null when no server configuration is current.
    	return config == null ? null : config.getServiceUrl("blogs");
    }
}

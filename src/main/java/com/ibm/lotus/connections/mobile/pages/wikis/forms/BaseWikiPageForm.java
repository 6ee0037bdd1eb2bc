package com.ibm.lotus.connections.mobile.pages.wikis.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.pages.PostEditorFragment;
import com.ibm.lotus.connections.mobile.services.EditingLoader;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the save intent through createIntent and react to success in onPageLoaded.
 * This class validates the title, runs the loader and reports failures.
 */
public abstract class BaseWikiPageForm
extends PostEditorFragment
implements LoaderManager.LoaderCallbacks {

    /**
     * Field to hold Wiki Page to edit
     */
	WikiPage wikiPage;
	
	@Override
	protected void beforeCreateView() {
    }
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.wiki_page_form;
    }
    
    @Override
    protected boolean canSubmit()
    {
    	// Clears any earlier error first, so a corrected title does not keep a stale message.
    	titleEditText.setError(null);
    	
    	// form validation
    	boolean hasErrors = false;
    	Editable title = titleEditText.getText();
    	if (TextUtils.isEmpty(title)) {
    		titleEditText.setError(TextFormatUtils.errorText(getString(R.string.err_name_required)));
    		hasErrors = true;
    	} else if ( hasInvalidCharacters(title)) {
    		titleEditText.setError(TextFormatUtils.errorText(getString(R.string.err_create_wiki_page_bad_character)));
    		hasErrors = true;
    	}
    	   
    	if (hasErrors) {
    		if (shouldNotifyValidationError()) {
                notifyValidationError();
            }
    		
    		return false;
    	}
    	
    	return true;
    	
    }

    /**
     * The title field, and the error set on it, is hidden while the editor is full screen.
     */
    protected boolean shouldNotifyValidationError() {
        return isFullscreen();
    }

    /**
     * Leaves full screen, which shows the title field with its error and moves the focus to it.
     */
    protected void notifyValidationError() {
        toggleFullscreen();
    }
    
    /**
     * Returns false for null or empty input, so an empty title gets the "name required" message
     * from canSubmit rather than this one.
     */
    boolean hasInvalidCharacters(CharSequence title){
    	if(TextUtils.isEmpty(title)) return false;
    	
    	// characters that are not allowed in a page name
    	String pattern = "[\\\\/:*?\"<>|\\[\\]]";
    	// Rejects backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
    	// pipe and square brackets. For example, "Q1/Q2" fails and "Q1-Q2" passes. The pattern is
    	// recompiled on every call.
    	Pattern p = Pattern.compile(pattern); 
    	Matcher m = p.matcher(title); 
    	return m.find();
    }
    
    
    
    @Override
	public int getMaxWidth() {
		// 1048576 is 1024 × 1024.
		return 1048576;
	}
    
    
    @Override
    protected void onEditorError() {
        // log the failure and tell the user the content could not be sanitized
        AppLogger.logSevere("Exception sanitizing wiki page content");
        new ConfirmDialogBuilder<>()
            .show(this, null, Integer.valueOf(R.string.wikis_err_sanitize_content), false, false);
    }
    
    
    
    // ----------------------------------------------------
	// sending intents to ConnectorService
	// ----------------------------------------------------

    /**
     * Builds the intent used to save this page. Subclasses override this.
     * @param title
     * @param tags
     * @param summary
     * @return null by default
     */
	public Intent createIntent(String title, String tags, String summary) {
    	return null;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Intentionally empty.
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        // Transaction has finished.
        setActionBarVisible(false);
        setMenuVisibility(true);

        // The loader is always the EditingLoader made in onCreateLoader. result is cast to
        // WikiPage only when the transaction succeeded.
        final EditingLoader l = (EditingLoader) loader;
        final EditTransaction et = l.getOperation();
        if (et.isSuccess()) {
            onPageLoaded(et, (WikiPage)result);
        } else {
        	addHomescreenCallback(et);
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
    	
        // Show progress while the transaction runs.
        setActionBarVisible(true);
        // The menu stays hidden until onLoadFinished shows it again, whatever the outcome.
        setMenuVisibility(false);

        // args must be non-null and carry "title", "tags" and "content". The content value goes in
        // as the summary argument, and the loader gets whatever createIntent returns.
        final Intent intent = createIntent(
            args.getString("title"),
            args.getString("tags"),
            args.getString("content"));
        
        return new EditingLoader(getActivity(), intent);
    }
    
    /*
     * @return String representation of the base URL.
     */
    @Override
    public String getBaseUrl() {
    	ServerConfig connection = ServerConfig.getCurrentInstance();
		// Null when no server configuration is current.
		return connection==null?null:connection.getServiceUrl("wikis");
    }
    
    /**
     * Reports a failed transaction to the user.
     * @param et 
     */
    public void addHomescreenCallback(EditTransaction et) {

        final CharSequence message = et.getNotificationTitle();
        
        final Exception e = et.getException();
        // A 409 Conflict gets inline feedback on the title field and no toast. Any other failure,
        // including one with no exception, shows the transaction's notification title as a toast.
        if (e instanceof AtomHttpException &&
            ((AtomHttpException)e).getStatusCode() == HttpURLConnection.HTTP_CONFLICT)
        {
        	// a page with the same name already exists -> we have a 409.
        	// It is not necessary to retry, the user just needs to change the name of the page
        	titleEditText.selectAll();
        	titleEditText.requestFocus();
        	titleEditText.setError(getString(R.string.upload_multiple_media_duplicate_name));
        	
        }
        
        else {
	        Toast.makeText(
	                getActivity(), message, Toast.LENGTH_LONG)
	                    .show();
        }
    }
    
    /**
     * Called when the transaction succeeded; does nothing by default.
     * @param et
     * @param page
     */
    public void onPageLoaded(EditTransaction et, WikiPage page) {
    }
}

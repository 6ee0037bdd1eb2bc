/*
 * Runs the server-side handle check for the new-blog form as an AsyncDialogFragment. The form
 * packs handle, title, description and tags with createArguments, and setArguments copies them
 * into fields. runTask asks BlogHelper whether the handle exists on the server, and onResult
 * passes that Boolean to onHandleChecked. onHandleChecked either puts an error on the handle field
 * or calls saveBlog with the stored values, so setArguments must run before execute.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogHelper;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.AsyncDialogFragment;

/**
 * Task fragment to check if the proposed Blog handle is valid.
 */
public class BlogHandleCheckTask extends AsyncDialogFragment {

    private String handle;
    private String title;
    private String desc;
    private String tags;
    
    @Override
    protected void onResult(Fragment clientFragment, Object result) {
        // The client fragment must be an AddBlogFragment and the result the Boolean from runTask,
        // or the casts fail.
        onHandleChecked((AddBlogForm.AddBlogFragment)clientFragment, (Boolean)result);
    }

    @Override
    protected Object runTask(Object[] checkArgs) {
        return checkHandleExists(checkArgs);
    }
    
    @Override
    public void setArguments(Bundle args) {
        
        super.setArguments(args);
        // Copied into fields so the check and the save can read them later; a missing key gives
        // null.
        handle = args.getString("handle");
        title = args.getString("title");
        desc = args.getString("desc");
        tags = args.getString("tags");
    }

    /**
     * The parameters are ignored; only the stored handle is checked.
     */
    protected Boolean checkHandleExists(Object... args) {
        return BlogHelper.isHandleOnServer(handle);
    }

    /**
     * True means the handle is taken: the error is shown and nothing is saved. False saves the
     * blog with the values from the arguments.
     */
    protected void onHandleChecked(AddBlogForm.AddBlogFragment frag, Boolean result) {        
        if(result.booleanValue()) {
            frag.getHandleField().setError(TextFormatUtils.errorText(getString(R.string.blog_err_handle_exists)));
        }
        else {            
            frag.saveBlog(handle, title, desc, tags);            
        }
    }

    public static Bundle createArguments(String handle, String title, String desc, String tags) {
        Bundle args = new Bundle();
        args.putString("handle", handle );
        args.putString("title", title );
        args.putString("desc", desc );
        args.putString("tags", tags );
        return args;
    }
}
